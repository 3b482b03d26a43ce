/*
 * Drives the burning progression by standing the player on a shore above a lava field and dropping
 * stacks of diamond or lapis; each throwInto call waits for WorldProgression's counter to show the
 * burn. Three diamonds start the burning stage. Sixteen make La Peace hand over the item and stop
 * diamond ore from counting as mined. One lapis brings a warning, and further lapis burns raise
 * the count until sixteen brings the chaos ending. The static shore field records where throwInto
 * puts the player back each time.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.progression.Ending;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class DiamondFireEventsTest {

    @Test
    void diamondsAndLapisThrownIntoLavaBurnAndCount() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerLevel level = game.player().m_284548_();
        WorldProgression wp = WorldProgression.get(level);
        BlockPos feet = game.player().m_20183_();
        // Must be set before the first throwInto call, which moves the player back to it.
        shore = feet;
        // Lava fills the layer under the player's feet from 8 blocks west to 8 east and from 1 to
        // 12 blocks in +z, the direction the player faces at yaw 0.
        for (BlockPos p : BlockPos.m_121940_(feet.m_7918_(-8, -1, 1), feet.m_7918_(8, -1, 12))) {
            level.m_46597_(p, Blocks.f_49991_.m_49966_());
        }

        throwInto(game, Items.f_42415_, 3, () -> wp.diamondsBurned() == 3);
        assertEquals(Stage.BURNING_DIAMONDS, wp.stage());
        assertTrue(game.player().received().stream().anyMatch(l -> l.startsWith("[actionbar] Diamonds left to burn:")));

        // Sixteen burned: La Peace hands over the item, and diamond ore now breaks as lapis.
        throwInto(game, Items.f_42415_, 13, () -> wp.diamondsBurned() == 16);
        Play.until(game, () -> game.player().received().contains("[chat] La Peace gave you La Peace."), 200);
        BlockPos ore = feet.m_7918_(-2, 0, 0);
        level.m_46597_(ore, Blocks.f_50089_.m_49966_());
        int mined = wp.diamondsMined();
        game.breakBlock(ore);
        // Breaking the ore must leave the mined count unchanged.
        assertEquals(mined, wp.diamondsMined());
        assertTrue(game.player().received().contains("[actionbar] Only lapis here. La peace."));

        // Lapis counts at most four a burn; sixteen burned brings chaos.
        throwInto(game, Items.f_42534_, 1, () -> wp.lapisBurned() == 1);
        assertTrue(game.player().received().contains("[chat] You burned la peace. He saw."));
        // Thirty lapis count at most four, so this burn takes the count from 1 to 5.
        throwInto(game, Items.f_42534_, 30, () -> wp.lapisBurned() >= 5);
        assertEquals(Ending.NONE, wp.ending());
        // Each burn of thirty adds four, so the count goes 5, 9, 13, 17 and the loop stops at 17;
        // that is why the remainder below is 1.
        while (wp.lapisBurned() < 16) {
            int before = wp.lapisBurned();
            throwInto(game, Items.f_42534_, 30, () -> wp.lapisBurned() > before);
        }
        // Every burn of thirty counted four.
        assertEquals(1, wp.lapisBurned() % 4);
        assertEquals(Stage.ENDING, wp.stage());
        assertEquals(Ending.CHAOS, wp.ending());
        assertTrue(game.player().received().contains("[title] Chaos"));
    }

    private static BlockPos shore;

    private static void throwInto(Start game, Item item, int count, java.util.function.BooleanSupplier burned) {
        // Back to the shore, facing the lava, in case a character knocked the player away.
        game.moveTo(shore.m_123341_() + 0.5, shore.m_123342_(), shore.m_123343_() + 0.5);
        game.player().m_146922_(0F);
        game.player().m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(item, count));
        game.drop();
        // Each burn must show in its counter within 200 ticks.
        Play.until(game, burned, 200);
    }
}
