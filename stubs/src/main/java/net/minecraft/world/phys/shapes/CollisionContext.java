// Plain stand-in for Minecraft's CollisionContext, written from the mod's calls; not the real class.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
