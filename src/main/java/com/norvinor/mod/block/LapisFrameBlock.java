package com.norvinor.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lapis frame block. It faces a horizontal direction and can hold an eye;
 * comparators read a full signal from a frame with an eye in it.
 */
public class LapisFrameBlock extends HorizontalDirectionalBlock {

    /**
     * Starts false on every new frame block.
     */
    public static final BooleanProperty HAS_EYE = BlockStateProperties.f_61433_;

    // Stops short of the top, so the eye can sit in it.
    private static final VoxelShape BASE = m_49796_(0, 0, 0, 16, 13, 16);
    /**
     * An 8 by 8 boss from 13 up to 16, so a frame with an eye is a full block tall in the middle.
     */
    private static final VoxelShape EYE = m_49796_(4, 13, 4, 12, 16, 12);
    private static final VoxelShape WITH_EYE =
            Shapes.m_83110_(BASE, EYE);

    public LapisFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A frame starts facing north and empty. Placement code must set any other facing.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(HAS_EYE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, HAS_EYE);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world,
                              BlockPos pos,
                              CollisionContext ctx) {
        // The eye adds to the outline only while HAS_EYE is true.
        return state.m_61143_(HAS_EYE) ? WITH_EYE : BASE;
    }

    // Comparator signal: full with the eye in, none without.
    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return state.m_61143_(HAS_EYE) ? 15 : 0;
    }

    // Comparators can read this block.
    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }
}
