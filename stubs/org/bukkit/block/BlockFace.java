package org.bukkit.block;

/** Stand-in for the Bukkit API of a Minecraft server: the six directions a piston can push. */
public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
