/*
 * Checks that throwing a diamond between La Peace and Speed starts a physical brawl rather than a
 * shouting match. The brawl must be announced in chat, La Peace must be ENRAGED, and each one's
 * m_5448_ must be the other. Later the end of the fight must be announced, with both still passing
 * m_6084_ and both in a truce.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class RivalryEventsTest {

    @Test
    void aThrownDiamondStartsABrawlThatSettlesWithNobodyDead() {
        Start game = Play.boot();
        Play.passGate(game);
        // With voiceFightChance at 0.0, not the 1.0 that VoiceFightTest sets, the drop below has
        // to lead to the brawl line rather than to the shouting match.
        NorviNorConfig.C.voiceFightChance.set(0.0);
        // An enraged La Peace may turn on a watcher in survival; this one watches in creative.
        game.player().setGameMode(true, false);
        ServerLevel level = game.player().m_284548_();
        double x = game.player().m_20185_(), y = game.player().m_20186_(), z = game.player().m_20189_();
        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(level);
        kai.m_7678_(x + 3, y, z + 4, 0, 0);
        level.m_7967_(kai);
        SpeedEntity speed = (SpeedEntity) ModEntities.SPEED.get().m_20615_(level);
        speed.m_7678_(x - 1, y, z + 3, 0, 0);
        level.m_7967_(speed);

        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_, 1));
        game.drop();
        // The brawl must be announced within the limit of 100 passed to Play.until.
        Play.until(game, () -> game.player().received().contains("[chat] La Peace and Speed are fighting!"), 100);
        assertEquals(NorviNorMood.ENRAGED, kai.getMood());
        assertTrue(kai.m_5448_() == speed && speed.m_5448_() == kai);

        // The end gets a limit of 700, far longer than the start's, because the fight runs on
        // before the closing line. The checks after it require that neither died and that both
        // settle into a truce instead of fighting again.
        Play.until(game, () -> game.player().received().contains("[chat] The fight is over."), 700);
        assertTrue(kai.m_6084_() && speed.m_6084_());
        assertTrue(kai.inTruce() && speed.inTruce());
    }
}
