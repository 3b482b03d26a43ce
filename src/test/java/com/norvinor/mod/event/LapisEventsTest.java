/*
 * Breaks blocks placed two blocks east of the player and checks that the story stage moves only
 * once Play.passGate has run. Lapis gives LAPIS_FOUND, its message and the first_norvinor
 * advancement. The chat line brings FIRST_SIGHTING, and one diamond gives FIRST_DIAMOND with some
 * corruption.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.Play;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class LapisEventsTest {

    @Test
    void breakingLapisSeeingKaiAndMiningDiamondsMoveTheStoryPastTheGateOnly() {
        Start game = Play.boot();
        WorldProgression wp = WorldProgression.get(game.player().m_284548_());
        BlockPos at = game.player().m_20183_().m_7918_(2, 0, 0);

        // Before the gate is passed, mining counts for nothing.
        game.player().m_284548_().m_46597_(at, Blocks.f_50059_.m_49966_());
        // The break itself succeeds; only its effect on the stage is withheld.
        assertTrue(game.breakBlock(at));
        assertEquals(Stage.ARRIVAL, wp.stage());

        Play.passGate(game);
        // The same spot is reused, so it has to be refilled before each break.
        game.player().m_284548_().m_46597_(at, Blocks.f_50059_.m_49966_());
        game.breakBlock(at);
        assertEquals(Stage.LAPIS_FOUND, wp.stage());
        assertTrue(game.player().received().contains("[chat] Something blue. Someone is pleased."));
        var adv = game.server().m_129889_().m_136041_(NorviNorMod.id("first_norvinor"));
        assertTrue(game.player().m_8960_().m_135996_(adv).m_8193_(), "advancement granted");

        // The first time the player sees La Peace, the story moves on.
        game.chat("la peace");
        Play.until(game, () -> wp.stage() == Stage.FIRST_SIGHTING, 20);

        game.player().m_284548_().m_46597_(at, Blocks.f_50089_.m_49966_());
        game.breakBlock(at);
        // diamondsMined starts from zero here, so this one break makes it 1.
        assertEquals(1, wp.diamondsMined());
        assertEquals(Stage.FIRST_DIAMOND, wp.stage());
        assertTrue(wp.corruption() > 0);
    }
}
