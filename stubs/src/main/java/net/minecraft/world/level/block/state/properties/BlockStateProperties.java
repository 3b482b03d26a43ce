// Plain stand-in for Minecraft's BlockStateProperties, written from the mod's calls; not the real class.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Half, double-block half and slab type list bottom or lower first, making it the default; the
 * real ones follow enum order.
 */
public class BlockStateProperties {
    public static final EnumProperty<Direction.Axis> f_61364_ =
            EnumProperty.create("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);
    public static final EnumProperty<Direction.Axis> AXIS =
            EnumProperty.create("axis", Direction.Axis.class);
    public static final BooleanProperty f_61433_ = BooleanProperty.create("eye");
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF =
            EnumProperty.create("half", DoubleBlockHalf.class, DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER);
    public static final EnumProperty<Half> HALF =
            EnumProperty.create("half", Half.class, Half.BOTTOM, Half.TOP);
    public static final EnumProperty<SlabType> SLAB_TYPE =
            EnumProperty.create("type", SlabType.class, SlabType.BOTTOM, SlabType.TOP, SlabType.DOUBLE);
}
