// Plain stand-in for Minecraft's IronBarsBlock, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IronBarsBlock extends Block {
    private static final VoxelShape POST = m_49796_(7, 0, 7, 9, 16, 9);

    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always just the centre post; Minecraft widens the shape toward each connected neighbour.
        return POST;
    }
}
