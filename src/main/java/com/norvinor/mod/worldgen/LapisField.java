package com.norvinor.mod.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;

/**
 * A roughly round field of lapis painted into the existing terrain, with small lapis mounds
 * scattered over it.
 */
public final class LapisField {

    /** Radius of the field in blocks. */
    private static final int RADIUS = 40;
    /** How many blocks down from the ground top each column is turned into lapis. */
    private static final int DEPTH = 4;
    /** Fraction of lapis cells that are ore rather than full lapis blocks. */
    private static final double ORE_FRACTION = 0.82;
    /** Mounds per block of field area. */
    private static final double BOULDER_CHANCE = 0.012;

    private LapisField() {}

    /**
     * Builds a lapis field around {@code centre} and returns the position just above the ground at
     * {@code centre}, or {@code centre} itself if no ground was found there.
     */
    public static BlockPos build(ServerLevel level, BlockPos centre) {
        RandomSource random = level.m_213780_();
        // Low-frequency wobble gives the field a ragged edge rather than a circle.
        double phase = random.m_188500_() * Math.PI * 2;
        // The two wobbles have 3 and 7 lobes. The rim swings between 32.5 and 47.5 blocks from the
        // centre (40 ± 5 ± 2.5).
        double phase2 = random.m_188500_() * Math.PI * 2;

        // Cells stay within the 81x81 square around the centre. Rim bulges past 40 are cut off
        // along the axes and show only toward the diagonals.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Rim radius in this direction.
                double rim = RADIUS
                        + Math.sin(Math.atan2(dz, dx) * 3 + phase) * 5
                        + Math.sin(Math.atan2(dz, dx) * 7 + phase2) * 2.5;
                if (dist > rim) {
                    continue;
                }
                // Columns thin out within six blocks of the rim.
                double edgeness = (rim - dist) / 6.0;
                // edgeness is 0 at the rim and reaches 1 six blocks in. A cell 3 blocks inside the
                // rim is kept with probability 0.5, and deeper cells are always kept.
                if (edgeness < 1 && random.m_188500_() > edgeness) {
                    continue;
                }
                paintColumn(level, centre.m_123341_() + dx, centre.m_123343_() + dz, random);
            }
        }
        scatterBoulders(level, centre, random);
        // The centre is measured after painting and mounds, so the returned y sits on top of
        // whatever was placed there.
        int surface = groundTop(level, centre.m_123341_(), centre.m_123343_());
        return new BlockPos(centre.m_123341_(),
                surface == Integer.MIN_VALUE ? centre.m_123342_() : surface + 1, centre.m_123343_());
    }

    /**
     * Clears fluid-holding blocks standing on the ground at {@code (x, z)} and turns the top
     * {@link #DEPTH} fluid-free blocks of the column into lapis.
     */
    private static void paintColumn(ServerLevel level, int x, int z, RandomSource random) {
        int surface = groundTop(level, x, z);
        if (surface == Integer.MIN_VALUE) {
            return; // no ground in this column
        }
        // Clear the fluid above the ground, stopping at air or a fluid-free block.
        for (int dy = 1; dy <= 24; dy++) {
            // At most 24 fluid blocks are cleared per column.
            BlockPos at = new BlockPos(x, surface + dy, z);
            BlockState above = level.m_8055_(at);
            if (above.m_60795_() || above.m_60819_().m_192917_(Fluids.f_76191_)) {
                break;
            }
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 2);
        }
        // Fluid-holding cells here are left as they are. If groundTop stopped at a fluid surface,
        // that top cell is skipped and only fluid-free blocks below it change.
        for (int depth = 0; depth < DEPTH; depth++) {
            BlockPos at = new BlockPos(x, surface - depth, z);
            BlockState state = level.m_8055_(at);
            if (!state.m_60795_() && state.m_60819_().m_192917_(Fluids.f_76191_)) {
                level.m_7731_(at, lapis(at, random), 2);
            }
        }
    }

    /** Scatters small lapis mounds over the field. */
    private static void scatterBoulders(ServerLevel level, BlockPos centre, RandomSource random) {
        // 40 × 40 × π × 0.012 ≈ 60.3, truncated to 60 attempts. Draws farther than 36 blocks (0.9
        // × RADIUS) or over columns with no ground are dropped, not retried.
        int target = (int) (RADIUS * RADIUS * Math.PI * BOULDER_CHANCE);
        for (int i = 0; i < target; i++) {
            int x = centre.m_123341_() + random.m_188503_(RADIUS * 2 + 1) - RADIUS;
            int z = centre.m_123343_() + random.m_188503_(RADIUS * 2 + 1) - RADIUS;
            if (Math.sqrt(Math.pow(x - centre.m_123341_(), 2) + Math.pow(z - centre.m_123343_(), 2)) > RADIUS * 0.9) {
                continue;
            }
            int top = groundTop(level, x, z);
            if (top == Integer.MIN_VALUE) {
                continue;
            }
            // Mounds start one block above the ground block.
            top++;
            int radius = 1 + random.m_188503_(2);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    for (int dy = 0; dy <= radius; dy++) {
                        // Mounds are squashed vertically. Radius 1 gives a 3x3 base with one block
                        // on top; radius 2 gives a 21-block base with a 3x3 layer above.
                        if (dx * dx + dz * dz + dy * dy * 2 <= radius * radius + 1) {
                            BlockPos at = new BlockPos(x + dx, top + dy, z + dz);
                            // Only air or fluid-holding cells are filled, so mounds never
                            // overwrite solid blocks.
                            if (level.m_8055_(at).m_60795_()
                                    || !level.m_8055_(at).m_60819_().m_192917_(Fluids.f_76191_)) {
                                level.m_7731_(at, lapis(at, random), 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans down from the surface for the first fluid-holding block, or the first qualifying solid
     * block that is not in either skipped tag; {@link Integer#MIN_VALUE} if there is none.
     */
    static int groundTop(ServerLevel level, int x, int z) {
        // The scan starts from the generation-time surface heightmap. It stops above the bottom
        // row, so the bottom row is never returned.
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        int bottom = level.m_141937_();
        for (int y = top; y > bottom; y--) {
            BlockPos at = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(at);
            if (state.m_60795_()) {
                continue;
            }
            if (!state.m_60819_().m_192917_(Fluids.f_76191_)) {
                return y; // a fluid surface counts as ground
            }
            // Blocks in these tags are looked through, and the scan continues below them.
            if (state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13106_)) {
                continue;
            }
            if (state.m_60838_(level, at)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** What a lapis cell turns into: mostly lapis ore, otherwise a lapis block. */
    private static BlockState lapis(BlockPos pos, RandomSource random) {
        // Draws at or above 0.82 give a lapis block, about 18 in 100.
        if (random.m_188500_() >= ORE_FRACTION) {
            return Blocks.f_50060_.m_49966_();
        }
        // Deepslate ore below y = 0.
        return pos.m_123342_() < 0
                ? Blocks.f_152472_.m_49966_()
                : Blocks.f_50059_.m_49966_();
    }

}
