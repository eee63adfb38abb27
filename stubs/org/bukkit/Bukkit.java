package org.bukkit;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API of a Minecraft server: static access to the running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(final Server server) {
        Bukkit.server = server;
    }

    public static Player getPlayer(final String name) {
        return server.getPlayer(name);
    }
}
