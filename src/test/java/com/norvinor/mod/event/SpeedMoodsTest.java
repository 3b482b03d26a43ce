/*
 * Drives Speed through his moods against one player, with a diamond kept in inventory slot 5. He
 * must ask for diamonds, ask again with the my-mom line, then bark or shout, each within its
 * limit. Once the diamond is dropped he dances at mood 1.0 and later twerks. The rage command must
 * leave him enraged with the player as his m_5448_. With corruption raised by 30 the player must
 * die and return at the level's spawn with m_21223_ equal to m_21233_, and ClientState must hold
 * the world's corruption fraction.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.client.ClientState;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class SpeedMoodsTest {

    @Test
    void speedBegsThenLosesPatienceDancesForADiamondTwerksAndRages() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        ServerLevel level = p.m_284548_();
        SpeedEntity speed = (SpeedEntity) ModEntities.SPEED.get().m_20615_(level);
        speed.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 4, 180, 0);
        level.m_7967_(speed);
        // Slot 5 is the one chosen later through f_35977_, so game.drop() throws exactly this
        // stack.
        p.m_150109_().m_6836_(5, new ItemStack(Items.f_42415_, 1));

        // Asked, asked again with the my-mom line, then barked at (or a sui), 700 ticks apart.
        Play.until(game, () -> eyesOn(p, speed) && p.received().contains("[actionbar] Speed wants your diamonds."), 200);
        Play.until(game, () -> eyesOn(p, speed) && p.received().stream().anyMatch(l -> l.contains("my mom kicked me out")), 800);
        Play.until(game, () -> eyesOn(p, speed) && p.received().contains("[actionbar] Speed barks at you for ignoring him!")
                || p.received().contains("[actionbar] SUIIIII!"), 800);

        // Given the diamond he dances, and in his good mood he twerks.
        p.m_150109_().f_35977_ = 5;
        game.drop();
        Play.until(game, speed::isDancing, 100);
        // The mood must read exactly 1.0F as soon as the dance starts.
        assertEquals(1.0F, speed.getMood());
        // At 1500, the twerk wait is the longest here, since it waits on his good mood rather than
        // on a fixed gap.
        Play.until(game, () -> eyesOn(p, speed) && p.received().contains("[actionbar] Speed is twerking."), 1500);
        assertTrue(speed.isTwerking());

        game.command("/norvinor event rage");
        assertTrue(speed.isEnraged());
        // The command needs no ticks to take effect: both checks run right after it.
        assertEquals(p, speed.m_5448_());

        // He kills the player, who comes back at the world spawn, and the world's sky reaches the client again.
        WorldProgression.get(level).addCorruption(30);
        // The player is given 600 ticks to die and then 60 to come back.
        Play.until(game, p::m_21224_, 600);
        Play.until(game, p::m_6084_, 60);
        assertEquals(p.m_21233_(), p.m_21223_());
        assertEquals(level.m_220360_(), p.m_20183_());
        assertEquals(WorldProgression.get(level).corruptionFraction(), ClientState.corruption());
    }

    /** The player keeps looking at him. */
    private static boolean eyesOn(ServerPlayer p, SpeedEntity speed) {
        // Re-aims the player at Speed's m_146892_ each time it is polled and always returns true,
        // so in a condition it never decides the outcome.
        p.m_7618_(EntityAnchorArgument.Anchor.EYES, speed.m_146892_());
        return true;
    }
}
