package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.host.Start;

class VoiceFightTest {

    @Test
    void aDiamondDroppedNearSpeedStartsAShoutingMatchTheCrowdCanCheer() {
        Start game = Play.withAi();
        NorviNorConfig.C.voiceFightChance.set(1.0);
        Play.passGate(game);
        ServerPlayer p = game.player();
        // The bout leaves La Peace hostile long enough to hunt a survival watcher to death (and the
        // stand-in has no respawn), so this one watches in creative, where mobs leave players be.
        p.setGameMode(true, false);
        NorviNorEntity kai = Play.kaiOut(game);
        // A friendly Kai: she does not blink away from the audience or vanish mid-bout.
        kai.setHappiness(0.5F);
        Play.reply(game, () -> game.chat("speed"), "<Speed>");

        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_));
        Play.reply(game, game::drop, "Shouting match! Cheer for Kai or Speed in chat.");
        Play.reply(game, () -> game.chat("GO SPEED!!"), "You cheered for Speed.");
        Play.reply(game, () -> game.chat("what a fight"), "The crowd heard you, but it helped nobody.");
        // Speed's shouted lines and the cheer outscore Kai's calm ones.
        Play.awhile(game, () -> p.received().stream().anyMatch(l -> l.contains("shouting match")), 60);
        assertTrue(p.received().contains("[chat] Speed wins the shouting match!"), "verdict: " + p.received());

        // Settled: the bout ends in a truce.
        assertTrue(kai.inTruce());
    }
}
