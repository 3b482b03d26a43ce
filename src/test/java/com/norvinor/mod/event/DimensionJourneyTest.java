/*
 * Drives one player through the whole chain of dimensions in a single test. A lit frame in the
 * starting world leads to LA_PEACE, where a hand-spawned vanilla dragon and crystal give way to
 * the mod's lapis versions. Dealing with the lapis dragons opens a fountain back to the dimension
 * keyed by Level.f_46428_, after which the player ends up in HEAVEN. There the eye stack locates
 * LapisStronghold, its frame ring is filled, and the gate leads to LAPIS_WORLD and back. Each step
 * waits on state the previous step produced, so the steps cannot be reordered.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.block.LapisFrameBlock;
import com.norvinor.mod.client.LapisCalculator;
import com.norvinor.mod.entity.LapisCrystalEntity;
import com.norvinor.mod.entity.LapisDragonEntity;
import com.norvinor.mod.entity.NorviNorEndermanEntity;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModBlocks;
import com.norvinor.mod.registry.ModItems;
import com.norvinor.mod.worldgen.LapisStronghold;
import com.norvinor.mod.worldgen.NorviNorArena;
import com.norvinor.mod.worldgen.NorviNorDimensions;
import com.norvinor.mod.worldgen.NorviNorFountain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class DimensionJourneyTest {

    @Test
    void portalDragonHeavenAndTheLapisGate() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        ServerLevel over = game.server().m_129783_();
        // Builds the same shape as PortalRulesTest.frame. It covers x 3..6 by y 63..67 in the z =
        // 0 plane, using edge cells only and skipping the four corners. That makes 10 blocks
        // around a 2x3 opening at x 4..5, y 64..66.
        for (int w = 3; w <= 6; w++) {
            for (int h = 0; h <= 4; h++) {
                boolean edge = w == 3 || w == 6 || h == 0 || h == 4;
                if (edge && !((w == 3 || w == 6) && (h == 0 || h == 4))) over.m_46597_(new BlockPos(w, 63 + h, 0), Blocks.f_50060_.m_49966_());
            }
        }
        hold(p, new ItemStack(ModItems.LA_PEACE.get()));
        // Clicks the top of the bottom edge at x 4. The check below looks at (5, 66, 0), the far
        // upper cell of the opening, so the whole opening must have been filled.
        game.useOn(new BlockPos(4, 63, 0), Direction.UP);
        assertTrue(over.m_8055_(new BlockPos(5, 66, 0)).m_60713_(ModBlocks.LA_PEACE_PORTAL.get()));
        // The player stands inside the opening, and the dimension change must happen within 5
        // ticks.
        game.moveTo(4.5, 64, 0.5);
        in(game, NorviNorDimensions.LA_PEACE, 5);
        assertTrue(p.received().contains("[chat] Mission done: you reached the La Peace arena."), p.received().toString());

        ServerLevel peace = p.m_284548_();
        // fountainY holds Integer.MIN_VALUE until the fountain height is known, so this waits for
        // the LA_PEACE setup before anything is spawned.
        Play.until(game, () -> WorldProgression.get(peace).fountainY() != Integer.MIN_VALUE, 200);
        // A vanilla dragon and one end crystal are spawned by hand. The wait below passes only
        // when the dragon reports m_213877_, a LapisCrystalEntity exists within 120 blocks of
        // NorviNorArena.ORIGIN, and a NorviNorEndermanEntity exists within 64 blocks of the
        // player.
        EnderDragon vanilla = EntityType.f_20565_.m_20615_(peace);
        vanilla.m_7678_(0.5, 100, 0.5, 0, 0);
        peace.m_7967_(vanilla);
        peace.m_7967_(new EndCrystal(peace, 10.5, 70, 0.5));
        AABB arena = new AABB(NorviNorArena.ORIGIN).m_82400_(120);
        Play.until(game, () -> vanilla.m_213877_() && !peace.m_45976_(LapisCrystalEntity.class, arena).isEmpty()
                && !peace.m_45976_(NorviNorEndermanEntity.class, p.m_20191_().m_82400_(64)).isEmpty(), 3000);
        // With m_21153_(1F) applied first, one attack per LapisDragonEntity must be accepted. The
        // fountain wait that follows depends on these dragons being dealt with.
        for (LapisDragonEntity dragon : peace.m_45976_(LapisDragonEntity.class, arena)) {
            dragon.m_21153_(1F);
            assertTrue(game.attack(dragon));
        }
        Play.until(game, () -> NorviNorFountain.isOpen(peace), 250);
        BlockPos fountain = NorviNorFountain.centre(peace);
        // Stands one and a half blocks east of the fountain centre, at its height.
        game.moveTo(fountain.m_123341_() + 1.5, fountain.m_123342_(), fountain.m_123343_() + 0.5);
        in(game, Level.f_46428_, 10);
        Play.until(game, () -> p.received().contains("[chat] Congratulations!"), 200);

        // No further input is given, so the move to HEAVEN has to come on its own within 300 ticks
        // of the congratulation.
        in(game, NorviNorDimensions.HEAVEN, 300);
        ServerLevel heaven = p.m_284548_();
        assertTrue(p.received().contains("[chat] Mission done: you reached Heaven."));
        assertTrue(heaven.m_8055_(Ascension.THRONE.m_175288_(-57)).m_60713_(Blocks.f_50086_), "the throne");
        Play.until(game, () -> p.received().contains("[chat] <La Peace> Sit with me, Player."), 200);
        // Waits up to 2600 ticks for an eye stack to show up in the inventory list f_35974_, then
        // requires it to hold a full 64. After that the stage must reach PEACEFUL_WORLD.
        Play.until(game, () -> eyes(p) != null, 2600);
        assertEquals(64, eyes(p).m_41613_());
        Play.until(game, () -> WorldProgression.get(heaven).stage() == Stage.PEACEFUL_WORLD, 1600);

        // keep is the reference point for everything below: the calculator's answer, the frame
        // ring one block under it, and the gate position in LAPIS_WORLD.
        BlockPos keep = LapisStronghold.locate(heaven);
        // The eye stack is used twice, the second time 60 blocks further along x at y -59, and
        // then two ticks pass for LapisCalculator to answer. The answer's x and z may each miss
        // keep by up to 2, and LapisCalculator.problem() explains a miss.
        hold(p, eyes(p));
        game.use();
        game.moveTo(p.m_20185_() + 60, -59, p.m_20189_());
        game.use();
        game.tick(2);
        assertEquals(keep.m_123341_(), LapisCalculator.result()[0], 2, LapisCalculator.problem());
        assertEquals(keep.m_123343_(), LapisCalculator.result()[1], 2);

        // Stands 30 blocks from keep along z, and the stronghold has to exist within 41 ticks.
        // PortalRulesTest shows that the same 41 ticks do not build it when the player is 420
        // blocks away.
        game.moveTo(keep.m_123341_() + 0.5, -59, keep.m_123343_() - 30.5);
        Play.until(game, () -> LapisStronghold.exists(heaven), 41);
        // Scans the 5x5 square one block below keep and uses the held eyes on each frame block
        // whose HAS_EYE is false. Frames that already hold an eye are skipped.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos frame = keep.m_7918_(dx, -1, dz);
                if (heaven.m_8055_(frame).m_60713_(ModBlocks.LAPIS_FRAME.get()) && !heaven.m_8055_(frame).m_61143_(LapisFrameBlock.HAS_EYE)) {
                    game.useOn(frame, Direction.UP);
                }
            }
        }
        // FrameFilling.isOpen is asked at keep.m_7495_() once every frame in the ring holds an
        // eye.
        assertTrue(FrameFilling.isOpen(heaven, keep.m_7495_()), "the lapis gate");
        // Steps onto the open gate at y -60.
        game.moveTo(keep.m_123341_() + 0.5, -60, keep.m_123343_() + 0.5);
        in(game, NorviNorDimensions.LAPIS_WORLD, 5);
        assertTrue(p.received().contains("[chat] Mission done: you reached the Lapis World."));
        // In LAPIS_WORLD the LAPIS_GATE block stands at keep's x and z, at y 50.
        assertTrue(p.m_284548_().m_8055_(new BlockPos(keep.m_123341_(), 50, keep.m_123343_())).m_60713_(ModBlocks.LAPIS_GATE.get()));
        // The return to HEAVEN is also automatic, within 110 ticks, the same budget
        // PortalRulesTest allows.
        in(game, NorviNorDimensions.HEAVEN, 110);
    }

    private static void hold(ServerPlayer p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * Returns the first inventory stack of EYE_OF_LAPIS from f_35974_, or null when there is none.
     * The eyes wait relies on that null.
     */
    private static ItemStack eyes(ServerPlayer p) {
        return p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModItems.EYE_OF_LAPIS.get())).findFirst().orElse(null);
    }

    /**
     * Waits the given number of ticks for the player's current dimension key to be the given one,
     * compared with ==.
     */
    private static void in(Start game, ResourceKey<Level> dimension, int ticks) {
        Play.until(game, () -> game.player().m_9236_().m_46472_() == dimension, ticks);
    }
}
