/*
 * Checks that using the top face of a stairs block seats the player only when the main hand is
 * empty. The SeatEntity found through m_20202_ must hold for five ticks, and after m_8127_ and two
 * more ticks the seat itself must report m_213877_.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.SeatEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class SittingTest {

    @Test
    void rightClickingStairsWithAnEmptyHandSitsThePlayerDown() {
        Start game = Play.boot();
        // The stairs sit at offset (1, 0, 1) from the player's block, so the player is not
        // standing in them.
        BlockPos stairs = game.player().m_20183_().m_7918_(1, 0, 1);
        game.player().m_284548_().m_46597_(stairs, Blocks.f_50086_.m_49966_());

        // A held item places instead of sitting.
        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42534_));
        game.useOn(stairs, Direction.UP);
        assertFalse(game.player().m_20159_());

        // The same stairs face is used again, with only the hand changed, so the held item alone
        // decides between placing and sitting.
        game.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        game.useOn(stairs, Direction.UP);
        assertTrue(game.player().m_20202_() instanceof SeatEntity);
        SeatEntity seat = (SeatEntity) game.player().m_20202_();
        game.tick(5);
        // Five ticks on, the player must still be on this same seat and it must not report
        // m_213877_, so an occupied seat does not vanish by itself.
        assertTrue(game.player().m_20202_() == seat && !seat.m_213877_());

        game.player().m_8127_();
        game.tick(2);
        // The seat must report m_213877_ within two ticks of the dismount, so an empty seat does
        // not linger.
        assertTrue(seat.m_213877_());
    }
}
