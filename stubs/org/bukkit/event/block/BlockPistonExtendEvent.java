package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/** Stand-in for the Bukkit API of a Minecraft server: a piston that extends, with the blocks it pushes. */
public class BlockPistonExtendEvent {
    private final Block block;
    private final BlockFace direction;
    private final boolean sticky;
    private final List<Block> blocks;

    public BlockPistonExtendEvent(final Block block, final BlockFace direction, final boolean sticky, final List<Block> blocks) {
        this.block = block;
        this.direction = direction;
        this.sticky = sticky;
        this.blocks = blocks;
    }

    public Block getBlock() {
        return block;
    }

    public BlockFace getDirection() {
        return direction;
    }

    public boolean isSticky() {
        return sticky;
    }

    public List<Block> getBlocks() {
        return blocks;
    }
}
