/*
 * Checks when the random event rolls run, with the interval at 20 ticks and the chance at 1.
 * Nothing is recorded before Play.passGate, and afterwards more than 10 of 30 rolls fire. Neither
 * a NorviNorEntity nor a fake may appear near the player before lapis is found. The test then
 * compares 40 rolls by day with 40 by night at base chance 0.1.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.FakeNorviNorEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.progression.PlayerData;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class HauntingRulesTest {

    @Test
    void rollsWaitForTheGateShowNothingBeforeLapisAndComeOftenerAtNight() {
        Start game = Play.boot();
        ServerPlayer p = game.player();
        NorviNorConfig.C.randomEventIntervalTicks.set(20);
        NorviNorConfig.C.randomEventBaseChance.set(1.0);
        NorviNorConfig.C.ultraRareJumpscareChance.set(0.0);
        // 200 ticks are ten whole intervals, so any roll would have moved lastEventTick away from
        // 0.
        game.tick(200);
        assertEquals(0, PlayerData.lastEventTick(p), "no rolls before the gate");

        Play.passGate(game);
        assertTrue(fired(game, 30) > 10);
        assertTrue(p.m_284548_().m_45976_(NorviNorEntity.class, p.m_20191_().m_82400_(64)).isEmpty()
                && p.m_284548_().m_45976_(FakeNorviNorEntity.class, p.m_20191_().m_82400_(64)).isEmpty(),
                "no sightings or fakes before lapis is found");

        // Base 0.1 by day; at night ten times that, held at the 0.85 cap.
        NorviNorConfig.C.randomEventBaseChance.set(0.1);
        NorviNorConfig.C.nightMultiplier.set(10.0);
        // The day sample must start in the first half of the 24000-tick cycle.
        assertTrue(p.m_284548_().m_46468_() % 24000 < 12000);
        // At 0.1, 40 day rolls expect about 4 events, and at the 0.85 cap 40 night rolls expect
        // about 34. The split at 20 therefore leaves wide margins for chance.
        int day = fired(game, 40);
        Play.until(game, () -> p.m_284548_().m_46462_(), 13000);
        int night = fired(game, 40);
        assertTrue(day < 20 && night >= 20, day + " by day, " + night + " at night");
    }

    /** How many of the next rolls brought an event. */
    private static int fired(Start game, int rolls) {
        // Each step advances 20 ticks, one whole interval at the setting these tests use, and
        // counts as fired when lastEventTick changed during it.
        int n = 0;
        for (int i = 0; i < rolls; i++) {
            long before = PlayerData.lastEventTick(game.player());
            game.tick(20);
            if (PlayerData.lastEventTick(game.player()) != before) n++;
        }
        return n;
    }
}
