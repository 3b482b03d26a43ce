// Plain stand-in for Minecraft's Half, written from the mod's calls; not the real class.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
