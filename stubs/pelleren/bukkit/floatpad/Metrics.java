package pelleren.bukkit.floatpad;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/** Plain stand-in for the statistics client: its statistics server can't be had, so it sends nothing. */
public class Metrics {

    public Metrics(final JavaPlugin plugin) throws IOException {
    }

    public void start() {
    }
}
