/*
 * Spawns La Peace 6 blocks from the player, adds 40 corruption, and ticks one step at a time while
 * recording the largest distance she moves in a single tick. The test passes as soon as a jump of
 * 5 blocks or more is seen or the entity is removed, and it gives up after 4000 ticks.
 */
package com.norvinor.mod.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class NorviNorEntityTest {

    @Test
    void aSuspiciousLaPeaceBlinksAroundThePlayerOrAwayEntirely() {
        Start game = Play.boot();
        ServerLevel level = game.player().m_284548_();
        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(level);
        kai.m_7678_(game.player().m_20185_() + 6, game.player().m_20186_(), game.player().m_20189_(), 0, 0);
        level.m_7967_(kai);
        WorldProgression.get(level).addCorruption(40);

        double jump = 0;
        for (int i = 0; i < 4000 && jump < 5 && !kai.m_213877_(); i++) {
            Vec3 was = kai.m_20182_();
            game.tick(1);
            jump = Math.max(jump, Math.sqrt(kai.m_20182_().m_82557_(was)));
        }
        assertTrue(jump >= 5 || kai.m_213877_(), "largest move in one tick: " + jump);
    }
}
