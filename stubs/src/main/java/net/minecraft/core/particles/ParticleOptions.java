// Plain stand-in for Minecraft's ParticleOptions, written from the mod's calls; not the real class.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
