/*
 * Spawns a villager next to the player and uses it twice. While one diamond is held, the villager
 * answers with the silent action-bar line. With an empty hand, the first new message must be a
 * chat line from the villager. Both uses are retried inside Play.until, so a use that brings no
 * message yet is simply tried again.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class NorviNorVillageEventsTest {

    @Test
    void villagersFallSilentBeforeDiamondsAndSpeakOtherwise() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerLevel level = game.player().m_284548_();
        Villager villager = EntityType.VILLAGER.m_20615_(level);
        villager.m_7678_(game.player().m_20185_() + 1, game.player().m_20186_(), game.player().m_20189_(), 0, 0);
        level.m_7967_(villager);

        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_, 1));
        Play.until(game, () -> game.useOn(villager) != null && game.player().received()
                .contains("[actionbar] The villager stares at your diamonds and says nothing."), 100);

        game.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Only messages after this index count, so earlier lines from the diamond step cannot
        // satisfy the check.
        int before = game.player().received().size();
        Play.until(game, () -> game.useOn(villager) != null && game.player().received().size() > before, 200);
        assertTrue(game.player().received().get(before).startsWith("[chat] <Villager> "), game.player().received().get(before));
    }
}
