// Plain stand-in for Minecraft's BlockPlaceContext, written from the mod's calls; not the real class.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A right-click that places a block; the clicked position is where the block goes. */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos pos, Direction face) {
        super(level, player, hand, stack, pos, face);
    }
}
