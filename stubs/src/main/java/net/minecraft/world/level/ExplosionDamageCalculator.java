// Plain stand-in for Minecraft's ExplosionDamageCalculator, written from the mod's calls; not the real class.
package net.minecraft.world.level;

/** Decides what an explosion may break; the plain one leaves it to the blocks' hardness. */
public class ExplosionDamageCalculator {
}
