/*
 * Exercises KaiHands, which moves items between the player and Kai's pack. The first test plays a
 * whole session: Kai is called out, handed items by chat, by use and by a throw, builds a house
 * from her pack, then gives what is left back. The second test calls KaiHands.receive directly on
 * a Kai that is never added to the level, covering a refusal, an item that does not go into the
 * pack, and a nearly full pack.
 */
package com.norvinor.mod.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.registry.ModItems;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import standin.host.Start;

class KaiHandsTest {

    /**
     * Counts blocks of one kind in a 41 by 41 area around the origin at heights 64 to 71; the
     * house has to fall inside this box for the totals below to add up.
     */
    private static int around(ServerLevel level, net.minecraft.world.level.block.Block block) {
        int n = 0;
        for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) for (int y = 64; y < 72; y++) {
            if (level.m_8055_(new BlockPos(x, y, z)).m_60713_(block)) n++;
        }
        return n;
    }

    private static void hold(ServerPlayer p, Item item, int count) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    @Test
    void kaiTakesWhatSheIsHandedBuildsAHouseAndGivesTheRestBack() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        NorviNorEntity kai = Play.kaiOut(game);

        hold(p, Items.COBBLESTONE, 64);
        game.chat("kai, take this");
        // The chat order takes the whole 64-stack; an empty hand within ten ticks shows it.
        Play.until(game, () -> p.m_21205_().m_41619_(), 10);
        hold(p, Items.COBBLESTONE, 10);
        // Using the held stack on Kai is a second way to hand items over, bringing her cobblestone
        // to 74.
        game.useOn(kai);
        hold(p, Items.f_42415_, 2);
        // The wait ends on her reply to this second kind of item, and the hand must be empty after
        // it.
        Play.reply(game, () -> game.useOn(kai), "Diamonds left to burn");
        assertTrue(p.m_21205_().m_41619_());
        // Thrown to her from two steps away while she stays put.
        game.chat("kai, stay here");
        game.tick(5);
        // Standing two blocks from her towards negative z puts the dropped stack within her reach
        // while she holds still.
        game.moveTo(kai.m_20185_(), kai.m_20186_(), kai.m_20189_() - 2);
        hold(p, Items.GLASS, 3);
        game.drop();
        Play.until(game, () -> KaiHands.count(kai.pack(), KaiHands::isGlass) == 3, 100);
        // The summary gives one total per kind: 64 plus 10 cobblestone and the 3 glass, with
        // nothing else listed.
        assertEquals("74 cobblestone, 3 glass", KaiHands.describe(kai.pack()));

        game.chat("kai, build me a house");
        Play.reply(game, () -> {}, "House done");
        int left = KaiHands.count(kai.pack(), s -> s.m_150930_(Items.COBBLESTONE));
        // Every stone laid came from her pack, and the three glass are the windows.
        assertEquals(74, around(p.m_284548_(), Blocks.COBBLESTONE) + left);
        assertEquals(3, around(p.m_284548_(), Blocks.GLASS));
        game.chat("kai, come here");
        // A hundred ticks lets her walk back before she is asked to hand things over.
        game.tick(100);
        game.chat("kai, give it back");
        // Once the pack is empty, the player's main inventory must hold exactly the cobblestone
        // she had left.
        Play.until(game, () -> kai.pack().m_7983_(), 20);
        assertEquals(left, p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.COBBLESTONE)).mapToInt(ItemStack::m_41613_).sum());
    }

    @Test
    void herOwnThingsAreRefusedLapisIsNotPackedAndAFullPackTakesWhatFits() {
        Start game = Play.boot();
        ServerPlayer p = game.player();
        NorviNorEntity kai = com.norvinor.mod.registry.ModEntities.LA_PEACE.get().m_20615_(p.m_284548_());
        ItemStack own = new ItemStack(ModItems.CARRIED_SPEED.get());
        // Her own carried item is refused: nothing is taken and the stack keeps its count of 1.
        assertEquals(0, KaiHands.receive(kai, p, own));
        assertEquals(1, own.m_41613_());

        float happiness = kai.getHappiness();
        // All three are taken, yet the pack stays empty and her happiness rises by 0.3 instead.
        assertEquals(3, KaiHands.receive(kai, p, new ItemStack(Items.f_42534_, 3)));
        assertTrue(kai.pack().m_7983_());
        assertEquals(happiness + 0.3F, kai.getHappiness(), 0.001F);

        // Every slot gets 64 dirt, then 4 are removed from slot 0, leaving room for exactly 4;
        // receive takes 4 of the 10 and leaves 6 in the given stack, so it shrinks the caller's
        // stack in place.
        for (int i = 0; i < kai.pack().m_6643_(); i++) kai.pack().m_19173_(new ItemStack(Items.DIRT, 64));
        kai.pack().m_7407_(0, 4);
        ItemStack more = new ItemStack(Items.DIRT, 10);
        assertEquals(4, KaiHands.receive(kai, p, more));
        assertEquals(6, more.m_41613_());

        // Stone counts as a building block; glass and the two other items do not.
        assertTrue(KaiHands.isBuildingBlock(new ItemStack(Items.STONE)));
        assertFalse(KaiHands.isBuildingBlock(new ItemStack(Items.GLASS)));
        assertFalse(KaiHands.isBuildingBlock(new ItemStack(Items.f_41959_)));
        assertFalse(KaiHands.isBuildingBlock(new ItemStack(Items.f_42000_)));
    }
}
