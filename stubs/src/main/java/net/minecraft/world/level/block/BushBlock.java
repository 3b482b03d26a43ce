// Plain stand-in for Minecraft's BushBlock, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Plants: no collision, and they need grass or dirt below. */
public class BushBlock extends Block {
    public BushBlock(BlockBehaviour.Properties properties) {
        super(properties.noCollision().replaceable());
    }

    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(Blocks.f_50440_) || below.m_60713_(Blocks.DIRT);
    }
}
