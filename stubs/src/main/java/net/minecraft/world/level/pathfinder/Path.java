// Plain stand-in for Minecraft's Path, written from the mod's calls; not the real class.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

/** A way through the world: the block positions to walk, where it ends, and whether it arrives. */
public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int next;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    /** Whether the path ends at its target (not just as close as it could get). */
    public boolean m_77403_() {
        return reached;
    }

    public BlockPos getTarget() {
        return target;
    }
}
