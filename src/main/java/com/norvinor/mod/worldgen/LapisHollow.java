package com.norvinor.mod.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The Lapis Hollow — a sealed vault buried beneath a given surface position.
 *
 * <p>The airspace is an ellipsoid ~29 wide, ~19 tall and ~29 deep, wrapped in a masonry
 * shell, with an altar on its floor, six pillars, and a shaft rising from the hall up to
 * the surface position. Ore is sealed into the masonry (~28% of shell blocks) rather than
 * scattered as loose blocks.
 */
public final class LapisHollow {

    private static final int RADIUS = 14;      // horizontal half-extent
    private static final int HEIGHT = 9;       // vertical half-extent
    private static final int SHELL = 3;        // extra masonry thickness beyond the airspace
    private static final double ORE_FRACTION = 0.28;
    private static final int SCAR_RADIUS = RADIUS - SHELL; // radius of the surface scar

    private LapisHollow() {
    }

    /**
     * Carves the Hollow below {@code anchor}, runs the shaft up to it, and scars the surface
     * above. Returns the centre of the hall's floor.
     */
    public static BlockPos build(ServerLevel level, BlockPos anchor) {
        RandomSource rng = level.m_213780_();
        // Bury the hall at least 30 below the anchor, no higher than y=40 and no lower
        // than 12 above the world's bottom.
        int deck = Math.max(level.m_141937_() + 12, Math.min(anchor.m_123342_() - 30, 40));
        // The centre sits HEIGHT above deck, so the lowest air block of the ellipsoid lands
        // exactly on deck and the shell reaches down to deck - 3.
        BlockPos centre = new BlockPos(anchor.m_123341_(), deck + HEIGHT, anchor.m_123343_());

        // Carving must come first. Pillars and altar are written over its airspace, and the shaft
        // would be refilled with masonry where it crosses the shell.
        carveShell(level, centre, rng);
        raisePillars(level, centre);
        buildAltar(level, centre);
        sinkShaft(level, centre, anchor, rng);
        scarSurface(level, anchor, rng);

        // HEIGHT - 1 below the centre is the altar's bottom tier, so the returned position is that
        // tier's middle block.
        return new BlockPos(centre.m_123341_(), centre.m_123342_() - HEIGHT + 1, centre.m_123343_());
    }

    /** Hollows the ellipsoid into airspace and fills the surrounding shell with masonry and ore. */
    private static void carveShell(ServerLevel level, BlockPos centre, RandomSource rng) {
        // The box reaches 17 out and 12 up or down, so the shell is three blocks thick at the
        // sides and at top and bottom.
        int outer = RADIUS + SHELL;
        int outerY = HEIGHT + SHELL;
        for (int x = -outer; x <= outer; x++) {
            for (int z = -outer; z <= outer; z++) {
                for (int y = -outerY; y <= outerY; y++) {
                    double n = norm(x, y, z, RADIUS, HEIGHT);
                    if (norm(x, y, z, outer, outerY) > 1.0D) {
                        continue;                     // outside the shell
                    }
                    BlockPos p = centre.m_7918_(x, y, z);
                    // A block on the boundary (n == 1) is air: (14, 0, 0) is air, (15, 0, 0) is
                    // masonry.
                    if (n <= 1.0D) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);   // the airspace
                    } else {
                        level.m_7731_(p, wall(level, p, rng), 2);          // the masonry shell
                    }
                }
            }
        }
    }

    /**
     * This is the squared scaled distance from the centre. A value of 1.0 or less lies inside the
     * ellipsoid with horizontal radius rh and vertical radius rv. Both radii must be non-zero.
     */
    private static double norm(int x, int y, int z, int rh, int rv) {
        double nx = x / (double) rh;
        double ny = y / (double) rv;
        double nz = z / (double) rh;
        return nx * nx + ny * ny + nz * nz;
    }

    /** A shell block: ore for ~28% of blocks (the deeper variant below y=0), otherwise the plain wall block. */
    private static BlockState wall(ServerLevel level, BlockPos p, RandomSource rng) {
        // There is one draw per block, so about 28 of every 100 shell blocks become ore.
        if (rng.m_188500_() >= ORE_FRACTION) {
            return Blocks.f_50060_.m_49966_();
        }
        return p.m_123342_() < 0 ? Blocks.f_152472_.m_49966_()
                : Blocks.f_50059_.m_49966_();
    }

    /** Six pillars rising from the floor to the ceiling, kept inside the airspace. */
    private static void raisePillars(ServerLevel level, BlockPos centre) {
        // Pillars stand 8 out on both axes at the four diagonals and 11 out along z, all within
        // the 14-block airspace.
        int[][] corners = {{-(RADIUS - 6), -(RADIUS - 6)}, {(RADIUS - 6), -(RADIUS - 6)},
                {-(RADIUS - 6), (RADIUS - 6)}, {(RADIUS - 6), (RADIUS - 6)},
                {0, -(RADIUS - 3)}, {0, (RADIUS - 3)}};
        for (int[] c : corners) {
            for (int y = -HEIGHT; y <= HEIGHT; y++) {
                BlockPos p = centre.m_7918_(c[0], y, c[1]);
                // This keeps pillar blocks out of the shell so they never replace its ore. At (8,
                // 8) it allows only y -5..5; at |y| = 6 the norm is about 1.10 and the shell takes
                // over.
                if (norm(c[0], y, c[1], RADIUS, HEIGHT) <= 1.0D) {
                    level.m_7731_(p, Blocks.f_50060_.m_49966_(), 2);
                }
            }
        }
    }

    /** The altar in the middle of the floor: a three-tier stepped pyramid. */
    private static void buildAltar(ServerLevel level, BlockPos centre) {
        int base = -HEIGHT + 1;                   // the floor level of the hall
        // tier 0 — 5x5 foundation without its corners
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // This drops only the four (±2, ±2) corners, whose distance sum is 4, leaving 21
                // blocks.
                if (Math.abs(dx) + Math.abs(dz) <= 3) {
                    level.m_7731_(centre.m_7918_(dx, base, dz), Blocks.f_50060_.m_49966_(), 2);
                }
            }
        }
        // tier 1 — 3x3 step
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.m_7731_(centre.m_7918_(dx, base + 1, dz), Blocks.f_50060_.m_49966_(), 2);
            }
        }
        // tier 2 — single central block
        level.m_7731_(centre.m_7918_(0, base + 2, 0), Blocks.f_50060_.m_49966_(), 2);
    }

    /** Runs a 3x3 open shaft, walled with shell blocks, from the hall's centre up to the anchor. */
    private static void sinkShaft(ServerLevel level, BlockPos centre, BlockPos anchor, RandomSource rng) {
        int deckY = anchor.m_123342_();
        // Starting below the centre does no harm because hall cells are skipped, so only layers at
        // or above the hall's top get written. If the anchor lies below the start, the loop runs
        // zero times and no shaft is cut.
        for (int y = centre.m_123342_() - 1; y <= deckY; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    // The anchor's x and z match the centre's, so x and z here are also offsets
                    // from the centre for the norm test.
                    BlockPos p = new BlockPos(anchor.m_123341_() + x, y, anchor.m_123343_() + z);
                    // Leave the hall's airspace untouched.
                    if (norm(x, y - centre.m_123342_(), z, RADIUS, HEIGHT) <= 1.0D) {
                        continue;
                    }
                    // The 3x3 core is air; the 16 ring cells around it get shell blocks, ore
                    // included.
                    boolean core = Math.abs(x) <= 1 && Math.abs(z) <= 1;
                    level.m_7731_(p, core ? Blocks.f_50016_.m_49966_()
                            : wall(level, p, rng), 2);
                }
            }
        }
    }

    /** Replaces the top three non-air blocks of each column in a ragged disc around the anchor with shell blocks. */
    private static void scarSurface(ServerLevel level, BlockPos anchor, RandomSource rng) {
        int r = SCAR_RADIUS;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt((double) x * x + (double) z * z);
                if (d > r) {
                    continue;
                }
                // Columns are skipped more often toward the rim for a ragged edge.
                if (rng.m_188500_() < (d / 12.0)) {
                    continue;
                }
                int sx = anchor.m_123341_() + x;
                int sz = anchor.m_123343_() + z;
                // The heightmap gives one above the highest non-air block, so top is that block
                // itself.
                int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, sx, sz) - 1;
                for (int k = 0; k < 3; k++) {
                    BlockPos p = new BlockPos(sx, top - k, sz);
                    // Air among the three is left alone, so the scar never adds blocks above the
                    // ground.
                    if (level.m_8055_(p).m_60795_()) {
                        continue;
                    }
                    level.m_7731_(p, wall(level, p, rng), 2);
                }
            }
        }
    }
}
