package com.norvinor.mod.worldgen;

import com.norvinor.mod.NorviNorMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Rewrites freshly generated chunks on the server.
 *
 * <p>In {@code la_peace}, one block type is turned into lapis blocks, a fraction of them lapis ore.
 * In the heaven dimension, water and one further block type are replaced by a single filler block.
 * Also provides {@link #ensureGround} to lay a small lapis platform where there is no ground.
 */
public final class NorviNorTerrain {

    /** Fraction of converted blocks that become lapis ore rather than lapis blocks. */
    private static final double ORE_FRACTION = 0.22;

    private NorviNorTerrain() {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != NorviNorPortal.LA_PEACE) {
            return;
        }
        // Only rewrite freshly generated chunks.
        if (!event.isNewChunk()) {
            return;
        }
        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // This uses the level's shared random, so the ore pattern cannot be reproduced from the
        // world seed.
        convert(chunk, level.m_213780_());
    }

    @SubscribeEvent
    public static void onHeavenChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != NorviNorDimensions.HEAVEN) {
            return;
        }
        if (!event.isNewChunk()) {
            return;
        }
        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        BlockState replacement = Blocks.f_50069_.m_49966_();
        boolean changed = false;
        // Coordinates below are section-local, 0 to 15 on each axis. The writes go straight into
        // the section, not through the level.
        for (LevelChunkSection section : chunk.m_7103_()) {
            if (section == null || section.m_188008_()) {
                continue;
            }
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        BlockState state = section.m_62982_(x, y, z);
                        if (state.m_60713_(Blocks.f_49990_) || state.m_60713_(Blocks.f_50450_)) {
                            section.m_62991_(x, y, z, replacement, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // The chunk is flagged only when something was replaced, so untouched chunks are not
        // marked for saving.
        if (changed) {
            chunk.m_8092_(true);
        }
    }

    private static void convert(LevelChunk chunk, RandomSource random) {
        BlockState lapisBlock = Blocks.f_50060_.m_49966_();
        BlockState lapisOre = Blocks.f_50059_.m_49966_();

        boolean changed = false;
        for (LevelChunkSection section : chunk.m_7103_()) {
            // Skip missing or all-air sections.
            if (section == null || section.m_188008_()) {
                continue;
            }
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        // Each match draws independently, so about 22 of every 100 converted
                        // blocks become ore.
                        if (section.m_62982_(x, y, z).m_60713_(Blocks.f_50259_)) {
                            section.m_62991_(x, y, z,
                                    random.m_188500_() < ORE_FRACTION ? lapisOre : lapisBlock, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        if (changed) {
            chunk.m_8092_(true);
        }
    }

    /**
     * Makes sure there is ground at {@code (x, z)}. If the motion-blocking surface is above the
     * bottom of the world it is returned unchanged; otherwise a small lapis disc is laid just below
     * {@code groundY}.
     *
     * @return the surface height, or {@code groundY} if a platform was laid
     */
    public static int ensureGround(ServerLevel level, int x, int z, int groundY) {
        // MOTION_BLOCKING includes leaves and fluids, so water or a canopy counts as ground here.
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        if (surface > level.m_141937_() + 1) {
            return surface;
        }
        // Nothing solid under us: lay a small lapis disc.
        // Cells with dx² + dz² ≤ 10 in the 7x7 square are filled: 7 + 2·7 + 2·5 + 2·3 = 37 lapis
        // blocks, one below groundY.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (dx * dx + dz * dz <= 10) {
                    level.m_7731_(new BlockPos(x + dx, groundY - 1, z + dz),
                            Blocks.f_50060_.m_49966_(), 2);
                }
            }
        }
        NorviNorMod.LOG.debug("Laid a platform at {}, {}", x, z);
        // The caller stands at groundY, on top of the disc.
        return groundY;
    }
}
