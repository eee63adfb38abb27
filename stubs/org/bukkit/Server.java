package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server with the Bukkit API: a console server that loads the plug-in
 * named by the plugin.yml on the classpath and takes typed lines until "stop" or the end of input:
 * join &lt;player&gt; &lt;world&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; [permission ...],
 * as &lt;player&gt; &lt;command line&gt;, piston &lt;world&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; &lt;face&gt; [sticky],
 * or a command line from the console.
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(final String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(final String permission) {
            return true;
        }
    };
    private FileConfiguration description;
    private JavaPlugin plugin;

    public static void main(final String[] args) throws Exception {
        final Server server = new Server();
        server.start();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
            server.run(line);
        server.stop();
    }

    /** Creates the plug-in named by plugin.yml the way a server does, then loads and enables it. */
    public void start() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        description = new FileConfiguration(Server.class.getClassLoader().getResourceAsStream("plugin.yml"), null);
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.onLoad();
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one typed line; an exception it throws is printed and the console goes on. */
    public void run(final String line) {
        final String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    final Player player = new Player(words[1], new Location(Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                            Double.parseDouble(words[5])), Set.of(Arrays.copyOfRange(words, 6, words.length)));
                    players.put(player.getName(), player);
                    getWorld(words[2]).getPlayers().add(player);
                }
                case "as" -> command(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
                case "piston" -> pluginManager.callEvent(new BlockPistonExtendEvent(new Block(getWorld(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3]), Integer.parseInt(words[4])), BlockFace.valueOf(words[5].toUpperCase()),
                        words.length > 6 && words[6].equals("sticky"), List.of()));
                default -> command(console, words);
            }
        } catch (final RuntimeException e) {
            System.out.println("Error in \"" + line + "\": " + e);
        }
    }

    private void command(final CommandSender sender, final String[] words) {
        final String label = words[0].replaceFirst("^/", "");
        if (description.getString("commands." + label.toLowerCase()) == null)
            sender.sendMessage("Unknown command: " + label);
        else
            plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
    }

    /** The world of that name, made on first use. */
    public World getWorld(final String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player getPlayer(final String name) {
        return players.get(name);
    }

    public int broadcastMessage(final String message) {
        for (final Player player : players.values())
            player.sendMessage(message);
        System.out.println(message);
        return players.size();
    }
}
