// Plain stand-in for Minecraft's DirectionProperty, written from the mod's calls; not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Direction... values) {
        super(name, Direction.class, Arrays.asList(values));
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, values);
    }
}
