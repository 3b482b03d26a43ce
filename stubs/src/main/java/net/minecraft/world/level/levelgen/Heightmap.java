// Plain stand-in for Minecraft's Heightmap, written from the mod's calls; not the real class.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * In this stub Heightmap holds only the types and their rules and keeps no heights, unlike
 * Minecraft's, which stores one height for each column of a chunk.
 */
public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(Types::blocksMotion),
        OCEAN_FLOOR(Types::blocksMotion),
        MOTION_BLOCKING(s -> blocksMotion(s) || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> (blocksMotion(s) || !s.m_60819_().m_76178_())
                && !(s.m_60734_() instanceof LeavesBlock));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public boolean counts(BlockState state) {
            return counts.test(state);
        }

        private static boolean blocksMotion(BlockState state) {
            return !state.m_60795_() && state.m_60734_().properties().hasCollision();
        }
    }
}
