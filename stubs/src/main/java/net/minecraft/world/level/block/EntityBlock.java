// Plain stand-in for Minecraft's EntityBlock, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

/** Marks blocks that keep extra data in the world (chests, barrels, portals of the end). */
public interface EntityBlock {
}
