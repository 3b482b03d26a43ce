package com.norvinor.mod.event;

import com.norvinor.mod.entity.SeatEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Right-click a bottom-half stair or slab with an empty main hand to sit on it.
 */
public final class Sitting
{
	/** Maximum distance from the player to the seat's centre. */
	private static final double REACH = 4.0;

	private Sitting() {}

	@SubscribeEvent
	public static void onRightClick(PlayerInteractEvent.RightClickBlock event)
	{
		// Main hand only.
		if (event.getHand() != InteractionHand.MAIN_HAND) return;

		// An empty hand, otherwise placing blocks on a stair or slab would be hijacked.
		if (!event.getEntity().m_21205_().m_41619_()) return;

		// Not while riding or sneaking.
		if (event.getEntity().m_20159_() || event.getEntity().m_6144_()) return;

		Level level = event.getLevel();
		BlockPos pos = event.getPos();
		BlockState state = level.m_8055_(pos);

		if (!isSeat(state)) return;

		// The seat needs air above it.
		if (!level.m_8055_(pos.m_7494_()).m_60795_()) return;

		// Squared distances are compared, so REACH 4 means a limit of 16.
		if (event.getEntity().m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > REACH * REACH)
		{
			return;
		}

		// Cancelled before the side check so both sides skip the block's own use and report
		// success; only the later branch creates the seat.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);

		if (level.f_46443_) return;

		SeatEntity.sit(level, pos, event.getEntity());
	}

	private static boolean isSeat(BlockState state)
	{
		if (state.m_60734_() instanceof StairBlock)
		{
			// Only bottom-half stairs and slabs make seats.
			return state.m_61143_(StairBlock.f_56842_) == Half.BOTTOM;
		}
		if (state.m_60734_() instanceof SlabBlock)
		{
			return state.m_61143_(SlabBlock.f_56353_) == SlabType.BOTTOM;
		}
		return false;
	}
}
