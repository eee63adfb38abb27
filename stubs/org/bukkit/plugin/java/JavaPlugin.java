package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for the Bukkit API of a Minecraft server: a plug-in named by the plugin.yml beside its class, with its data folder
 * plugins/&lt;name&gt; and config.yml there, defaulting to the config.yml packed beside plugin.yml.
 */
public abstract class JavaPlugin {
    private final File configFile;
    private final Logger logger;
    private FileConfiguration config;

    /**
     * Bukkit throws when a JavaPlugin is constructed outside its plug-in class loader; this stub
     * lets any caller construct it and reads the name from plugin.yml itself.
     */
    protected JavaPlugin() {
        final String name = new FileConfiguration(getClass().getClassLoader().getResourceAsStream("plugin.yml"), null).getString("name");
        configFile = new File("plugins/" + name, "config.yml");
        logger = Logger.getLogger(name);
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        return false;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null)
            reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            config = new FileConfiguration(configFile.exists() ? new FileInputStream(configFile) : null,
                    new FileConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml"), null));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (final IOException e) {
            logger.severe("Could not save config to " + configFile + ": " + e);
        }
    }
}
