// Plain stand-in for Minecraft's StairBlock, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Registers only facing and half, not the real block's shape and waterlogged properties; its shape
 * adds a full-height box over z 8 to 16 whatever the facing.
 */
public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> f_56842_ = BlockStateProperties.HALF;
    private static final VoxelShape BOTTOM = m_49796_(0, 0, 0, 16, 8, 16);
    private static final VoxelShape TOP = m_49796_(0, 8, 0, 16, 16, 16);

    private final BlockState base;

    public StairBlock(BlockState base, BlockBehaviour.Properties properties) {
        super(properties);
        this.base = base;
        m_49959_(m_49966_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_56841_, f_56842_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The step half and the slab half together; the slab half alone stands for it here.
        return Shapes.m_83110_(state.m_61143_(f_56842_) == Half.BOTTOM ? BOTTOM : TOP,
                m_49796_(0, 0, 8, 16, 16, 16));
    }
}
