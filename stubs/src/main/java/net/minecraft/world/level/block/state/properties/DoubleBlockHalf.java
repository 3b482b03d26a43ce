// Plain stand-in for Minecraft's DoubleBlockHalf, written from the mod's calls; not the real class.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
