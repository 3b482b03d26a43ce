// Plain stand-in for Minecraft's LevelChunkSection, written from the mod's calls; not the real class.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of block states; one shared state until something different is written. */
public class LevelChunkSection {
    private BlockState uniform;
    private BlockState[] states;
    private int nonAir;

    public LevelChunkSection(BlockState fill) {
        this.uniform = fill;
        this.nonAir = fill.m_60795_() ? 0 : 4096;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public synchronized BlockState m_62982_(int x, int y, int z) {
        return states == null ? uniform : states[index(x, y, z)];
    }

    /** Sets a state and returns the one it replaced. */
    public synchronized BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockState old = m_62982_(x, y, z);
        if (old == state) {
            return old;
        }
        if (states == null) {
            states = new BlockState[4096];
            Arrays.fill(states, uniform);
        }
        states[index(x, y, z)] = state;
        if (old.m_60795_() && !state.m_60795_()) {
            nonAir++;
        } else if (!old.m_60795_() && state.m_60795_()) {
            nonAir--;
        }
        return old;
    }

    public synchronized boolean m_188008_() {
        return nonAir == 0;
    }
}
