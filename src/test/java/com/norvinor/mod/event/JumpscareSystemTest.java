/*
 * Sends two jumpscare commands and a behind command, then lets the random rolls fire, checking
 * each through ClientState. The first scare shows within 3 ticks and clears within 40. The second,
 * sent at once, is held back by the cooldown. After 600 ticks the behind scare shows, with a
 * NorviNorEntity within 4 blocks whose face is TERRIFYING.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.client.ClientState;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.registry.ModSounds;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class JumpscareSystemTest {

    @Test
    void scaresReachTheClientOncePerCooldownFromBehindAndFromTheRolls() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        game.command("/norvinor event jumpscare");
        Play.until(game, ClientState::jumpscareActive, 3);
        assertTrue(HauntingTest.heard(game, ModSounds.JUMPSCARE.get()));
        Play.until(game, () -> !ClientState.jumpscareActive(), 40);

        // Within 30 seconds a second scare is held back.
        game.command("/norvinor event jumpscare");
        game.tick(3);
        assertFalse(ClientState.jumpscareActive());

        // After it, she is right behind the player, staring.
        game.tick(600);
        game.command("/norvinor event behind");
        Play.until(game, ClientState::jumpscareActive, 3);
        NorviNorEntity kai = p.m_284548_().m_45976_(NorviNorEntity.class, p.m_20191_().m_82400_(4)).get(0);
        assertEquals(NorviNorFace.TERRIFYING, kai.getFace());

        // The rolls bring the ultra-rare scare once the cooldown is over.
        NorviNorConfig.C.randomEventIntervalTicks.set(20);
        NorviNorConfig.C.randomEventBaseChance.set(1.0);
        NorviNorConfig.C.ultraRareJumpscareChance.set(1.0);
        // The 700-tick budget leaves room for a 600-tick cooldown after the behind scare, plus
        // several 20-tick rolls that are each set to bring the ultra-rare kind.
        Play.until(game, ClientState::jumpscareUltra, 700);
        assertTrue(HauntingTest.heard(game, ModSounds.JUMPSCARE_ULTRA.get()));
    }
}
