// Plain stand-in for Minecraft's ServerPlayerGameMode, written from the mod's calls; not the real class.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** What the player does to blocks on the server. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Breaks a block: BreakEvent first (cancelling keeps it), then air, then the block's item drops. */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        level.m_46961_(pos, false);
        if (!player.m_7500_() && state.m_60734_().dropItem() != Items.AIR) {
            ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    new ItemStack(state.m_60734_().dropItem()));
            drop.m_32010_(10);
            level.m_7967_(drop);
        }
        return true;
    }
}
