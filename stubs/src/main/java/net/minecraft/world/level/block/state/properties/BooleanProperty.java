// Plain stand-in for Minecraft's BooleanProperty, written from the mod's calls; not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, Boolean.class, List.of(false, true));
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
