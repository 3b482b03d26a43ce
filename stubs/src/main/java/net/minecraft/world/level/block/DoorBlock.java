// Plain stand-in for Minecraft's DoorBlock, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only half, facing and open are declared; Minecraft's door also has hinge and powered
        // properties.
        builder.m_61104_(f_52730_, f_52726_, OPEN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A three-pixel panel on the side the door faces from.
        return switch (state.m_61143_(f_52726_)) {
            // The panel ignores OPEN here: Minecraft turns an open door's panel to another side
            // picked by the hinge, though its closed shapes match these.
            case SOUTH -> m_49796_(0, 0, 0, 16, 16, 3);
            case WEST -> m_49796_(13, 0, 0, 16, 16, 16);
            case EAST -> m_49796_(0, 0, 0, 3, 16, 16);
            default -> m_49796_(0, 0, 13, 16, 16, 16);
        };
    }
}
