// Plain stand-in for Minecraft's RotatedPillarBlock, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Unlike Minecraft's pillar block, this stub does not set the axis from the clicked face when
 * placed.
 */
public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public RotatedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(AXIS, Direction.Axis.Y));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        if (rotation != Rotation.CLOCKWISE_90 && rotation != Rotation.COUNTERCLOCKWISE_90) {
            return state;
        }
        Direction.Axis axis = state.m_61143_(AXIS);
        return axis == Direction.Axis.X ? state.m_61124_(AXIS, Direction.Axis.Z)
                : axis == Direction.Axis.Z ? state.m_61124_(AXIS, Direction.Axis.X) : state;
    }
}
