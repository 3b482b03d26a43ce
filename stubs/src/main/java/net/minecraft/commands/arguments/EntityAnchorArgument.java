// Plain stand-in for Minecraft's EntityAnchorArgument, written from the mod's calls; not the real class.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    /** Which point of an entity a look is taken from: its feet or its eyes. */
    public enum Anchor {
        FEET, EYES
    }
}
