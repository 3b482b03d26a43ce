/*
 * Fills lapis frame blocks with Eye of Lapis on right-click and opens a gate once a ring is
 * complete. The click handler marks one empty frame as having an eye, then tryOpen tests every
 * centre that frame could belong to. A centre is complete when the 12 non-corner edge blocks of a
 * 5x5 square on the same level are all filled frames, and open then fills the inner 3x3 with gate
 * blocks. isOpen and reset are helpers for other code that tests or clears such a gate.
 */
package com.norvinor.mod.event;

import com.norvinor.mod.block.LapisFrameBlock;
import com.norvinor.mod.registry.ModBlocks;
import com.norvinor.mod.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FrameFilling {
    /**
     * Half-width of the square: frame blocks sit exactly RING blocks from the centre along x or z.
     */
    private static final int RING = 2; // centre inset 2 -> 5x5 square

    private FrameFilling() {}

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        BlockState state = event.getLevel().m_8055_(event.getPos());
        if (!state.m_60713_(ModBlocks.LAPIS_FRAME.get())) return;
        if (state.m_61143_(LapisFrameBlock.HAS_EYE)) return;
        if (!event.getItemStack().m_150930_(ModItems.EYE_OF_LAPIS.get())) return;

        // Cancelled on both sides so the item's normal use does not run; only the server goes on
        // to change the block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().f_46443_) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        level.m_7731_(event.getPos(), state.m_61124_(LapisFrameBlock.HAS_EYE, true), 2);
        level.m_46717_(event.getPos(), ModBlocks.LAPIS_FRAME.get());

        // One eye is consumed unless the player's f_35937_ ability flag is set.
        if (!player.m_150110_().f_35937_) event.getItemStack().m_41774_(1);
        level.m_5594_(null, event.getPos(), SoundEvents.f_11859_, SoundSource.BLOCKS, 1f, 1f);
        tryOpen(level, event.getPos());
    }

    /** If any filled frame is part of a complete ring, raise the gate. */
    private static void tryOpen(ServerLevel level, BlockPos placed) {
        // Every centre within RING of the placed frame is a candidate; for a frame at x=10, z=10,
        // centres from 8 to 12 on both axes are tested, and the first complete one opens.
        for (int dx = -RING; dx <= RING; dx++) {
            for (int dz = -RING; dz <= RING; dz++) {
                BlockPos centre = placed.m_7918_(dx, 0, dz);
                if (isComplete(level, centre)) {
                    open(level, centre);
                    return;
                }
            }
        }
    }

    private static boolean isComplete(ServerLevel level, BlockPos centre) {
        int eyes = 0;
        for (int dx = -RING; dx <= RING; dx++) {
            for (int dz = -RING; dz <= RING; dz++) {
                boolean ring = Math.abs(dx) == RING || Math.abs(dz) == RING;
                boolean corner = Math.abs(dx) == RING && Math.abs(dz) == RING;
                // Corners are skipped and never checked, so each side counts only its three middle
                // blocks, 3 times 4 sides giving 12.
                if (!ring || corner) continue;
                BlockState st = level.m_8055_(centre.m_7918_(dx, 0, dz));
                if (!st.m_60713_(ModBlocks.LAPIS_FRAME.get())) return false;
                if (!st.m_61143_(LapisFrameBlock.HAS_EYE)) return false;
                eyes++;
            }
        }
        // Any missing or empty frame returns false earlier, so reaching here always means all 12
        // were counted.
        return eyes == 12;
    }

    private static void open(ServerLevel level, BlockPos centre) {
        BlockState gate = ModBlocks.LAPIS_GATE.get().m_49966_();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Whatever is inside the ring is overwritten; the frames themselves keep their
                // eyes.
                level.m_7731_(centre.m_7918_(dx, 0, dz), gate, 2);
            }
        }
        level.m_5594_(null, centre, SoundEvents.f_11860_, SoundSource.BLOCKS, 1f, 1f);
        level.m_8767_(ParticleTypes.f_123760_,
            centre.m_123341_() + 0.5, centre.m_123342_() + 1.0, centre.m_123343_() + 0.5, 120, 1.5, 0.5, 1.5, 0.5);
    }

    /** True if the block at this position is a gate block. */
    public static boolean isOpen(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(ModBlocks.LAPIS_GATE.get());
    }

    /** Clears the 3x3 gate around the centre back to air. */
    public static void reset(ServerLevel level, BlockPos centre) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Only the gate area turns to air; the frames keep HAS_EYE set, so the ring stays
                // complete.
                level.m_7731_(centre.m_7918_(dx, 0, dz),
                    Blocks.f_50016_.m_49966_(),
                    2);
            }
        }
    }
}
