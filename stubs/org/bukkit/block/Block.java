package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

/** Stand-in for the Bukkit API of a Minecraft server: a block at whole coordinates in a world. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(final World world, final int x, final int y, final int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(x, y, z);
    }
}
