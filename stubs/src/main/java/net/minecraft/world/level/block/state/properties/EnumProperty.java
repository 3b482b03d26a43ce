// Plain stand-in for Minecraft's EnumProperty, written from the mod's calls; not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type, values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, type, values.length == 0
                ? Arrays.asList(type.getEnumConstants()) : Arrays.asList(values));
    }
}
