// Plain stand-in for Minecraft's Rotation, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90
}
