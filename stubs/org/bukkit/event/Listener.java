package org.bukkit.event;

/** Stand-in for the Bukkit API of a Minecraft server: a class whose @EventHandler methods receive events. */
public interface Listener {
}
