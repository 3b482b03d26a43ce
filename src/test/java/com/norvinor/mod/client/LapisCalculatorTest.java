/*
 * Tests the client's stronghold calculator, which crosses the lines of the two latest eye throws,
 * each a position and a heading. The first test throws two real eyes in the heaven dimension and
 * expects the overlay's point to fall within a block of the located stronghold. The second feeds
 * throw packets straight in and checks the problem messages and the result. The calculator's state
 * is static, so each case starts with reset.
 */
package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.network.S2CEyeThrowPacket;
import com.norvinor.mod.registry.ModItems;
import com.norvinor.mod.worldgen.LapisStronghold;
import com.norvinor.mod.worldgen.NorviNorDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class LapisCalculatorTest {

    @Test
    void twoEyesThrownInHeavenPointTheOverlayAtTheStronghold() {
        Start game = Play.boot();
        Play.passGate(game);
        // Cleared before throwing, since a reading left by the other test would pair with the
        // first throw here.
        LapisCalculator.reset();
        ServerLevel heaven = game.server().m_129880_(NorviNorDimensions.HEAVEN);
        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EYE_OF_LAPIS.get(), 2));
        game.player().m_8999_(heaven, 0.5, 80, 0.5, 0F, 0F);
        game.use();
        game.tick(1);
        assertTrue(game.client().drawn().contains("throw one more, further along"), "" + game.client().drawn());
        game.player().m_8999_(heaven, 200.5, 80, -150.5, 0F, 0F);
        game.use();
        game.tick(1);
        BlockPos goal = LapisStronghold.locate(heaven);
        int[] xz = LapisCalculator.result();
        // The crossing point may be off by one block either way on each axis.
        assertTrue(Math.abs(xz[0] - goal.m_123341_()) <= 1 && Math.abs(xz[1] - goal.m_123343_()) <= 1, xz[0] + ", " + xz[1] + " vs " + goal);
        assertTrue(game.client().drawn().contains(xz[0] + ", " + xz[1]));

        game.client().keyPress(292);
        game.client().keyPress(67);
        game.client().keyRelease(67);
        game.client().keyRelease(292);
        game.tick(1);
        assertFalse(game.client().drawn().contains("LA PEACE CALCULATOR"));
    }

    @Test
    void headingsAreIntersectedOnlyWhenTheyCanBeTrusted() {
        LapisCalculator.reset();
        LapisCalculator.record(new S2CEyeThrowPacket(0, 0, 0F));
        // These two points lie about 14 blocks apart, too close to cross headings from.
        LapisCalculator.record(new S2CEyeThrowPacket(10, 10, 0F));
        assertEquals("walk further and throw again", LapisCalculator.problem());
        // The latest pair is now (10, 10) and (100, 0), far enough apart, but headings 0 and 0.2
        // are nearly parallel.
        LapisCalculator.record(new S2CEyeThrowPacket(100, 0, 0.2F));
        assertEquals("throws are too alike; move sideways", LapisCalculator.problem());
        // Headings 0.2 and 180 point almost opposite ways, and opposite lines also count as alike.
        LapisCalculator.record(new S2CEyeThrowPacket(200, 0, 180F));
        assertEquals("throws are too alike; move sideways", LapisCalculator.problem());
        // From (0, 100) due south (+z) and from (100, 0) due west (-x, heading 90): they meet at (0, 200).
        LapisCalculator.reset();
        LapisCalculator.record(new S2CEyeThrowPacket(0, 100, 0F));
        LapisCalculator.record(new S2CEyeThrowPacket(100, 200, 90F));
        assertArrayEquals(new int[] {0, 200}, LapisCalculator.result());
        assertNull(LapisCalculator.problem());
        // A crossing behind the first throw is no answer.
        LapisCalculator.reset();
        // Heading 180 runs toward -z, away from (0, 200), so the lines cross behind this throw.
        LapisCalculator.record(new S2CEyeThrowPacket(0, 100, 180F));
        LapisCalculator.record(new S2CEyeThrowPacket(100, 200, 90F));
        assertEquals("readings disagree; throw again", LapisCalculator.problem());
        assertNull(LapisCalculator.result());
        // Only the two latest throws count: a third replaces the oldest.
        LapisCalculator.record(new S2CEyeThrowPacket(50, 300, 90F));
        assertEquals("throws are too alike; move sideways", LapisCalculator.problem());
    }
}
