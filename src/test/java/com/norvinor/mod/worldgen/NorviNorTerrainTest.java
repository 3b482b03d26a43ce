/*
 * Checks the mod's terrain generation. The ground at y 0 of a new La Peace chunk must be lapis. A
 * walk over one 300-block overworld field cell must meet a field. A field painted under columns of
 * trunk blocks must leave them standing. A field centred over water must not be rebuilt at every
 * spawner check. Water in a Heaven chunk must become stone when a chunk load event is posted. The
 * helpers count lapis in a box around a field centre or on the surface around a point.
 */
package com.norvinor.mod.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class NorviNorTerrainTest {

    @Test
    void newChunksInLaPeaceTurnToLapisAndOverworldTravelMeetsLapisFields() {
        Start game = Play.boot();
        ServerLevel laPeace = game.server().m_129880_(NorviNorDimensions.LA_PEACE);
        game.player().m_8999_(laPeace, 1000.5, 80, 1000.5, 0, 0);
        game.tick(40);
        // The block at (1000, 0, 1000) is read 40 ticks after the player arrives in La Peace.
        assertTrue(isLapis(laPeace.m_8055_(new BlockPos(1000, 0, 1000))), laPeace.m_8055_(new BlockPos(1000, 0, 1000)).toString());

        // Walking over one cell of the field grid passes within reach of its field.
        NorviNorConfig.C.lapisFieldSpacing.set(300);
        ServerLevel overworld = game.server().m_129783_();
        game.player().m_8999_(overworld, 0.5, overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0, 0);
        int found = 0;
        for (int x = 0; x < 300 && found == 0; x += 100) {
            for (int z = 0; z < 300 && found == 0; z += 100) {
                game.moveTo(x + 0.5, overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
                game.tick(10);
                found = lapisAround(overworld, x, z);
            }
        }
        assertTrue(found > 100, "lapis near the walk: " + found);
    }

    @Test
    void aFieldIsPaintedUnderTheTreesAndItsMoundsGoAroundThem() {
        Start game = Play.boot();
        NorviNorConfig.C.lapisFieldSpacing.set(300);
        ServerLevel overworld = game.server().m_129783_();
        BlockPos centre = LapisFieldSpawner.fieldFor(overworld, 10, 0, 300);
        List<BlockPos> trunks = new ArrayList<>();
        for (int dx = -36; dx <= 36; dx += 3) {
            for (int dz = -36; dz <= 36; dz += 3) {
                // Trunks stand on a 3-block grid; the radius test in the loop condition keeps only
                // points with dx² + dz² ≤ 36² = 1296. Each trunk is three blocks tall, at y 64 to
                // 66 added to the centre.
                for (int y = 64; y < 67 && dx * dx + dz * dz <= 36 * 36; y++) {
                    trunks.add(centre.m_7918_(dx, y, dz));
                    overworld.m_7731_(centre.m_7918_(dx, y, dz), Blocks.f_49999_.m_49966_(), 2);
                }
            }
        }
        game.player().m_8999_(overworld, centre.m_123341_() + 0.5, 64, centre.m_123343_() + 4.5, 0, 0);
        Play.until(game, () -> isLapis(overworld.m_8055_(centre.m_175288_(63))), 100);
        // Every trunk position must still hold its original block, so the field went around them
        // and did not overwrite them.
        assertTrue(trunks.stream().allMatch(at -> overworld.m_8055_(at).m_60713_(Blocks.f_49999_)));
    }

    @Test
    void aFieldCentredOverDeepWaterIsNotBuiltAgainAndAgain() {
        Start game = Play.boot();
        NorviNorConfig.C.lapisFieldSpacing.set(300);
        ServerLevel overworld = game.server().m_129783_();
        BlockPos centre = LapisFieldSpawner.fieldFor(overworld, 20, 0, 300);
        // The centre column is filled with water from y 56 to 63, eight blocks deep.
        for (int y = 56; y <= 63; y++) {
            overworld.m_7731_(centre.m_175288_(y), Blocks.f_49990_.m_49966_(), 2);
        }
        game.player().m_8999_(overworld, centre.m_123341_() + 4.5, 64, centre.m_123343_() + 4.5, 0, 0);
        // The spawner checks every ten ticks; the lapis around the centre may change at one check at most.
        int lapis = lapisIn(overworld, centre);
        int changes = 0;
        // That is ten checks of 10 ticks each over the same box. One change can be the field being
        // built, but a second change means it was altered again.
        for (int i = 0; i < 10; i++) {
            game.tick(10);
            int now = lapisIn(overworld, centre);
            if (now != lapis) changes++;
            lapis = now;
        }
        assertTrue(changes <= 1, "changes: " + changes);
    }

    @Test
    void waterInANewHeavenChunkTurnsToStone() {
        Start game = Play.boot();
        ServerLevel heaven = game.server().m_129880_(NorviNorDimensions.HEAVEN);
        BlockPos pool = new BlockPos(5000, -59, 5000);
        heaven.m_7731_(pool, Blocks.f_49990_.m_49966_(), 2);
        // The load event is posted by hand, with its last argument true, after the water is set,
        // so the handler finds the water. Chunk coordinates are the block coordinates shifted
        // right by 4, so 5000 >> 4 = 312.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(heaven.getChunk(pool.m_123341_() >> 4, pool.m_123343_() >> 4), heaven, true));
        assertTrue(heaven.m_8055_(pool).m_60713_(Blocks.f_50069_), heaven.m_8055_(pool).toString());
    }

    private static int lapisIn(ServerLevel level, BlockPos centre) {
        // The count covers 121 x 121 x 25 = 366025 positions, from y 55 to 79 added to the centre.
        int n = 0;
        for (int x = -60; x <= 60; x++) {
            for (int z = -60; z <= 60; z++) {
                for (int y = 55; y < 80; y++) {
                    if (isLapis(level.m_8055_(centre.m_7918_(x, y, z)))) n++;
                }
            }
        }
        return n;
    }

    private static int lapisAround(ServerLevel level, int cx, int cz) {
        // Every second column is sampled over a 301-block square, 151 x 151 = 22801 columns. Each
        // sample is the block one below the WORLD_SURFACE_WG height.
        int n = 0;
        for (int x = cx - 150; x <= cx + 150; x += 2) {
            for (int z = cz - 150; z <= cz + 150; z += 2) {
                int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                if (isLapis(level.m_8055_(new BlockPos(x, top - 1, z)))) n++;
            }
        }
        return n;
    }

    private static boolean isLapis(BlockState state) {
        // Both of these blocks count as lapis in every check of this file.
        return state.m_60713_(Blocks.f_50060_) || state.m_60713_(Blocks.f_50059_);
    }
}
