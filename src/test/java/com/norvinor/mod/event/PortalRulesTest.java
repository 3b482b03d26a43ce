/*
 * Exercises the portal frame rules. A frame missing one side stays dark, while a complete one
 * lights with the axis of its direction and goes dark when a frame block breaks. The lapis ring
 * opens only once all 12 frames hold an eye. The second test covers the travel cooldown, the
 * return spot, where the stronghold may stand, and the one-trip-at-once rule of LapisWorldTravel.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.block.LapisFrameBlock;
import com.norvinor.mod.block.NorviNorPortalBlock;
import com.norvinor.mod.registry.ModBlocks;
import com.norvinor.mod.registry.ModItems;
import com.norvinor.mod.worldgen.LapisStronghold;
import com.norvinor.mod.worldgen.NorviNorDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.host.Start;

/** One game for the class: each test starts and ends with the player in the overworld. */
class PortalRulesTest {

    private final Start game = Play.boot();
    private final ServerPlayer p = game.player();

    @Test
    void onlyCompleteFramesOpen() {
        ServerLevel over = game.server().m_129783_();
        // This frame runs x 20..23 and lacks (20, 65, 5), the middle of its west side.
        frame(over, new BlockPos(20, 63, 5), Direction.EAST, new BlockPos(20, 65, 5));
        hold(ModItems.LA_PEACE.get());
        game.useOn(new BlockPos(21, 63, 5), Direction.UP);
        assertFalse(over.m_8055_(new BlockPos(21, 64, 5)).m_60713_(ModBlocks.LA_PEACE_PORTAL.get()), "a side is missing");
        frame(over, new BlockPos(40, 63, 5), Direction.SOUTH, null);
        // Along SOUTH the frame runs in +z from z 5. (40, 63, 6) is the bottom edge's first cell,
        // and (40, 66, 7) lies in the opening, whose axis must be Z.
        game.useOn(new BlockPos(40, 63, 6), Direction.UP);
        assertEquals(Direction.Axis.Z, over.m_8055_(new BlockPos(40, 66, 7)).m_61143_(NorviNorPortalBlock.AXIS));
        // (40, 65, 5) is a side block of that frame, at w 0 and h 2.
        game.breakBlock(new BlockPos(40, 65, 5));
        assertTrue(over.m_8055_(new BlockPos(40, 66, 7)).m_60795_(), "the portal goes with its frame");

        BlockPos centre = new BlockPos(60, 63, 60);
        // Places a ring of 12 frame blocks at the cells where exactly one of |dx| and |dz| is 2.
        // That is 3 blocks on each side of the 5x5 square, with the corners left out.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if ((Math.abs(dx) == 2) != (Math.abs(dz) == 2)) over.m_46597_(centre.m_7918_(dx, 0, dz), ModBlocks.LAPIS_FRAME.get().m_49966_());
            }
        }
        BlockPos last = centre.m_7918_(2, 0, 0);
        // Using the LA_PEACE item on a frame must not fill it.
        game.useOn(last, Direction.UP);
        assertFalse(over.m_8055_(last).m_61143_(LapisFrameBlock.HAS_EYE), "la_peace is no eye");
        hold(ModItems.EYE_OF_LAPIS.get());
        // Twelve eyes in all. Eleven go into every frame except last, which must leave the ring
        // shut. The 12th goes into last, opens the ring and empties the stack.
        p.m_21205_().m_41764_(12);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos at = centre.m_7918_(dx, 0, dz);
                if (!at.equals(last) && over.m_8055_(at).m_60713_(ModBlocks.LAPIS_FRAME.get())) game.useOn(at, Direction.UP);
            }
        }
        assertFalse(FrameFilling.isOpen(over, centre), "eleven eyes");
        game.useOn(last, Direction.UP);
        // centre and centre + (1, 0, -1) both lie inside the 3x3 opening.
        assertTrue(FrameFilling.isOpen(over, centre) && FrameFilling.isOpen(over, centre.m_7918_(1, 0, -1)));
        assertEquals(0, p.m_21205_().m_41613_());
    }

    @Test
    void travelCoolsDownAndTheStrongholdWaitsForThePlayer() {
        ServerLevel over = game.server().m_129783_();
        // This frame covers x -10..-7, with its opening at x -9..-8 and y 64..66. The player steps
        // into it at (-8.5, 64, -9.5).
        frame(over, new BlockPos(-10, 63, -10), Direction.EAST, null);
        hold(ModItems.LA_PEACE.get());
        game.useOn(new BlockPos(-9, 63, -10), Direction.UP);
        game.moveTo(-8.5, 64, -9.5);
        Play.until(game, () -> p.m_9236_().m_46472_() == NorviNorDimensions.LA_PEACE, 3);
        ServerLevel peace = p.m_284548_();
        BlockPos at = p.m_20183_();
        // A second frame is built and lit in LA_PEACE, three blocks east of the arrival point and
        // one below it. The player then steps into its opening.
        frame(peace, at.m_7918_(3, -1, 0), Direction.EAST, null);
        game.useOn(at.m_7918_(4, -1, 0), Direction.UP);
        game.moveTo(at.m_123341_() + 4.5, at.m_123342_(), at.m_123343_() + 0.5);
        // After 90 ticks the player must still be in LA_PEACE, yet back within 15 more, so the
        // cooldown ends between those marks.
        game.tick(90);
        assertEquals(NorviNorDimensions.LA_PEACE, p.m_9236_().m_46472_(), "still cooling down");
        Play.until(game, () -> p.m_9236_() == over, 15);
        // (-9, 68, -10) shares its x and z with the first cell of the opening the player left
        // through.
        assertEquals(new BlockPos(-9, 68, -10), p.m_20183_(), "back above the portal it left from");

        ServerLevel heaven = game.server().m_129880_(NorviNorDimensions.HEAVEN);
        BlockPos keep = LapisStronghold.locate(heaven);
        // The stronghold must lie from 719 up to, but not including, 1441 blocks from the origin
        // in x and z, at y -59. Two calls to locate must agree.
        double radius = Math.hypot(keep.m_123341_(), keep.m_123343_());
        assertTrue(radius >= 719 && radius < 1441 && keep.m_123342_() == -59 && keep.equals(LapisStronghold.locate(heaven)), keep.toString());
        // travel sends the player to LAPIS_WORLD. A second call made at once must leave them
        // there, and the automatic return to HEAVEN follows within 110 ticks.
        LapisWorldTravel.travel(p, over);
        assertEquals(NorviNorDimensions.LAPIS_WORLD, p.m_9236_().m_46472_());
        LapisWorldTravel.travel(p, p.m_284548_());
        assertEquals(NorviNorDimensions.LAPIS_WORLD, p.m_9236_().m_46472_(), "no second trip at once");
        Play.until(game, () -> p.m_9236_() == heaven, 110);
        // 420 blocks east of keep, the 41 ticks that build it in DimensionJourneyTest must not
        // build it.
        game.moveTo(keep.m_123341_() + 420.5, -59, keep.m_123343_() + 0.5);
        game.tick(41);
        assertFalse(LapisStronghold.exists(heaven), "too far to be built");
        // Puts the player back in the starting dimension at the starting spot.
        p.changeDimension(over, null);
        game.moveTo(0.5, 64, 0.5);
    }

    /** A 2x3 lapis frame from its bottom-left corner along the direction, leaving out one block. */
    private static void frame(Level level, BlockPos corner, Direction along, BlockPos missing) {
        // Lays 10 blocks when missing is null or not on the frame, leaving an opening at w 1..2
        // and h 1..3.
        for (int w = 0; w <= 3; w++) {
            for (int h = 0; h <= 4; h++) {
                boolean edge = w == 0 || w == 3 || h == 0 || h == 4;
                BlockPos at = corner.m_5484_(along, w).m_6630_(h);
                if (edge && !((w == 0 || w == 3) && (h == 0 || h == 4)) && !at.equals(missing)) {
                    level.m_46597_(at, Blocks.f_50060_.m_49966_());
                }
            }
        }
    }

    private void hold(Item item) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }
}
