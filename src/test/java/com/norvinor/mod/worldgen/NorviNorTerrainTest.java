package com.norvinor.mod.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class NorviNorTerrainTest {

    @Test
    void newChunksInLaPeaceTurnToLapisAndOverworldTravelMeetsLapisFields() {
        Start game = Play.boot();
        ServerLevel laPeace = game.server().m_129880_(NorviNorDimensions.LA_PEACE);
        game.player().m_8999_(laPeace, 1000.5, 80, 1000.5, 0, 0);
        game.tick(40);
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

    private static int lapisAround(ServerLevel level, int cx, int cz) {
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
        return state.m_60713_(Blocks.f_50060_) || state.m_60713_(Blocks.f_50059_);
    }
}
