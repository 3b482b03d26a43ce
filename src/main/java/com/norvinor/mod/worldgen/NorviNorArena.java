package com.norvinor.mod.worldgen;

import com.norvinor.mod.entity.LapisCrystalEntity;
import com.norvinor.mod.entity.LapisDragonEntity;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModBlocks;
import com.norvinor.mod.registry.ModEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The arena round the origin: a ring of towers with a crystal on each, a few trees — log columns
 * topped with a leaf crown, vines hanging off the edge — the fountain in the middle, and the dragon.
 *
 * Each tower is a solid column reaching down from the crystal to the ground below it.
 *
 * Built only once per level.
 */
public final class NorviNorArena {

    /**
     * Only x and z fix the arena. The y of 64 is just the starting height handed to ensureGround.
     */
    public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    private static final int TOWER_COUNT = 10;
    private static final int TOWER_RING = 42;
    private static final int TREE_COUNT = 6;
    private static final int TREE_SPREAD = 110;
    /** How far footing() walks down at most. */
    private static final int FOOTING_DEPTH = 28;

    private NorviNorArena() {
    }

    public static boolean exists(ServerLevel level) {
        return WorldProgression.get(level).arenaBuilt();
    }

    public static void build(ServerLevel level) {
        // Returns at once when markArenaBuilt() reports false. The mark comes before any block is
        // placed, so a build that stops partway is not started again.
        if (!WorldProgression.get(level).markArenaBuilt()) return;

        // The trees draw from the level's random. The tower layout uses a seed-built Random, so it
        // is the same for a given world seed.
        RandomSource source = level.m_213780_();

        // The ring of crystals; two of the ten are caged.
        for (Spike spike : spikes(level)) {
            raiseTower(level, spike);
        }

        for (int i = 0; i < TREE_COUNT; i++) {
            plantTree(level, source);
        }

        // The fountain at the centre.
        NorviNorFountain.build(level, NorviNorFountain.centre(level));

        // Spawned last, after the towers, trees and fountain are placed.
        spawnDragon(level);
    }

    /** Positions and heights for the ring, shuffled by the world seed. */
    private static List<Spike> spikes(ServerLevel level) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < TOWER_COUNT; i++) order.add(i);
        // Seeding from the world seed makes the shuffle, and so which tower gets which height,
        // repeatable.
        Collections.shuffle(order, new Random(level.m_7328_()));

        List<Spike> spikes = new ArrayList<>();
        for (int i = 0; i < TOWER_COUNT; i++) {
            // Ten towers 36 degrees apart on a 42-block ring. For example, i = 1 puts x near 42 *
            // cos 36 = 34 and z near 42 * sin 36 = 24.7.
            double angle = (Math.PI * 2 / TOWER_COUNT) * i;
            int x = ORIGIN.m_123341_() + Mth.m_14107_(TOWER_RING * Math.cos(angle));
            int z = ORIGIN.m_123343_() + Mth.m_14107_(TOWER_RING * Math.sin(angle));
            int slot = order.get(i);
            // Mixed heights: short stumps up to tall spires.
            int crystalY = 76 + slot * 3;
            int radius = 2 + slot / 3;
            spikes.add(new Spike(x, z, radius, crystalY, slot == 1 || slot == 2));
        }
        return spikes;
    }

    /**
     * Walks down from groundY through air until the block below is solid, at most FOOTING_DEPTH
     * blocks and never below the bottom of the world.
     */
    private static int footing(ServerLevel level, int x, int z, int groundY) {
        int y = groundY;
        // Stops one above the world's bottom so y - 1 stays in range, and after at most
        // FOOTING_DEPTH steps. Each step stops early if the block below is not air.
        while (y > level.m_141937_() + 1 && groundY - y < FOOTING_DEPTH) {
            if (!level.m_8055_(new BlockPos(x, y - 1, z)).m_60795_()) break;
            y--;
        }
        return y;
    }

    private static void raiseTower(ServerLevel level, Spike spike) {
        int groundY = NorviNorTerrain.ensureGround(level, spike.x(), spike.z(), ORIGIN.m_123342_());
        int height = spike.height();

        int radius = spike.radius();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // A disc with a softened edge. For radius 2 the limit is 6, so offset (2,1) at 5
                // is kept and (2,2) at 8 is left out.
                if (dx * dx + dz * dz > radius * radius + radius) continue;
                int x = spike.x() + dx;
                int z = spike.z() + dz;
                int ground = footing(level, x, z, groundY);
                // Each column starts at its own footing, so ground that drops away under a wide
                // tower is filled. The fill ends one below height, where the crystal's block goes.
                for (int y = ground; y < height; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50060_.m_49966_(), 2);
                }
            }
        }
        // The block the crystal sits on.
        level.m_7731_(new BlockPos(spike.x(), height, spike.z()), Blocks.f_50060_.m_49966_(), 2);
        // Centred on the block, standing on the block placed at height.
        level.m_7967_(new LapisCrystalEntity(level, spike.x() + 0.5, height + 1, spike.z() + 0.5));

        if (spike.caged()) {
            // The cage starts at the crystal's own level, one above its supporting block.
            cage(level, new BlockPos(spike.x(), height + 1, spike.z()));
        }
    }

    /** Bars round all four sides of the crystal and over its top. */
    private static void cage(ServerLevel level, BlockPos crystalPos) {
        for (int dx = -1; dx <= 1; dx++) {
            // A 3x3 box four blocks tall. The centre column stays open for the three layers
            // holding the crystal, and the fourth layer closes the top.
            for (int dy = 0; dy <= 3; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    boolean rim = Math.abs(dx) == 1 || Math.abs(dz) == 1;
                    boolean roof = dy == 3;
                    if (!rim && !roof) continue;
                    level.m_7731_(crystalPos.m_7918_(dx, dy, dz), Blocks.f_50183_.m_49966_(), 2);
                }
            }
        }
    }

    /** Plants one tree at a random spot around the origin. */
    public static void plantTree(ServerLevel level, RandomSource source) {
        // Both offsets fall in -110 to 109 around the origin.
        int x = ORIGIN.m_123341_() + source.m_188503_(TREE_SPREAD * 2) - TREE_SPREAD;
        int z = ORIGIN.m_123343_() + source.m_188503_(TREE_SPREAD * 2) - TREE_SPREAD;
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Skips columns with nothing above the world's bottom to stand on.
        if (surface <= level.m_141937_() + 1) return;
        grow(level, new BlockPos(x, surface, z), source);
    }

    /**
     * A two-by-two log column, topped with a round crown of leaves and a few vines hung
     * underneath.
     */
    public static void grow(ServerLevel level, BlockPos base, RandomSource source) {
        BlockState log = ModBlocks.LA_PEACE_LOG.get().m_49966_();
        // Trunk height 13 to 21 blocks.
        int height = 13 + source.m_188503_(9);
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = 0; dz <= 1; dz++) {
                    level.m_7731_(base.m_7918_(dx, dy, dz), log, 2);
                }
            }
        }

        // The crown: three layers, widest on top, narrowing downward.
        BlockPos crown = base.m_6630_(height);
        // Layer r sits r blocks below the crown: radius 5 at the crown, then 4, then 2. The lower
        // layers reach the top of the trunk, and leaf() leaves those logs alone.
        int[] rings = {5, 4, 2};
        for (int r = 0; r < rings.length; r++) {
            int radius = rings[r];
            for (int dx = -radius; dx <= radius + 1; dx++) {
                for (int dz = -radius; dz <= radius + 1; dz++) {
                    double edge = Math.sqrt(dx * dx + dz * dz);
                    if (edge > radius + 0.4) continue;
                    // The outer one-block band of each layer loses about a third of its leaves at
                    // random.
                    if (edge > radius - 1 && source.m_188503_(3) == 0) continue; // a ragged edge
                    leaf(level, crown.m_7918_(dx, -r, dz));
                }
            }
        }
        // Three leaves over the trunk's top to round the crown off.
        leaf(level, crown.m_7494_());
        leaf(level, crown.m_7918_(1, 1, 0));
        leaf(level, crown.m_7918_(0, 1, 1));

        // Anchors lie on the radius-5 ring, one below the crown.
        hangVines(level, crown, rings[0], source);
    }

    private static void leaf(ServerLevel level, BlockPos pos) {
        // Places only into air, so logs and earlier blocks are never overwritten.
        if (!level.m_8055_(pos).m_60795_()) return;
        // Persistent, so the leaves never decay.
        level.m_7731_(pos, ModBlocks.LA_PEACE_LEAVES.get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true), 2);
    }

    private static void hangVines(ServerLevel level, BlockPos crown, int radius, RandomSource source) {
        for (int i = 0; i < 14; i++) {
            double angle = source.m_188500_() * Math.PI * 2;
            BlockPos anchor = crown.m_7918_(
                    (int) Math.round(Math.cos(angle) * radius), -1, (int) Math.round(Math.sin(angle) * radius));
            // Each hang is 2 to 6 blocks and stops at the first block that is not air.
            int length = 2 + source.m_188503_(5);
            for (int d = 1; d <= length; d++) {
                BlockPos at = anchor.m_6625_(d);
                if (level.m_8055_(at).m_60795_()) {
                    leaf(level, at); // the leaves block doubles as a vine here
                } else {
                    break;
                }
            }
        }
    }

    private static void spawnDragon(ServerLevel level) {
        // Only one dragon near the origin.
        if (!level.m_45976_(LapisDragonEntity.class, new AABB(ORIGIN).m_82400_(256.0)).isEmpty()) {
            // A dragon already in the box around the origin means none is added. Repeated calls
            // therefore do not stack dragons.
            return;
        }
        LapisDragonEntity dragon = ModEntities.LAPIS_DRAGON.get().m_20615_(level);
        // Creation can fail; nothing is spawned then.
        if (dragon == null) return;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, ORIGIN.m_123341_(), ORIGIN.m_123343_());
        // Placed 30 blocks above the surface at the origin, centred on the block.
        dragon.m_7678_(ORIGIN.m_123341_() + 0.5, y + 30, ORIGIN.m_123343_() + 0.5, 0.0F, 0.0F);
        dragon.m_6518_(level, level.m_6436_(ORIGIN), MobSpawnType.EVENT, null, null);
        level.m_7967_(dragon);
    }

    /**
     * height is the y of the block the crystal rests on; the crystal sits one above.
     */
    private record Spike(int x, int z, int radius, int height, boolean caged) {
    }
}
