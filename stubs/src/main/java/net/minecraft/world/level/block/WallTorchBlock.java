// Plain stand-in for Minecraft's WallTorchBlock, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A torch on a wall: it hangs on the block behind the way it faces. */
public class WallTorchBlock extends Block {
    public static final DirectionProperty f_58119_ = BlockStateProperties.HORIZONTAL_FACING;

    public WallTorchBlock(BlockBehaviour.Properties properties) {
        super(properties.noCollision());
        m_49959_(m_49966_().m_61124_(f_58119_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_58119_);
    }

    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        BlockPos wall = pos.m_121945_(state.m_61143_(f_58119_).m_122424_());
        return level.m_8055_(wall).m_60838_(level, wall);
    }
}
