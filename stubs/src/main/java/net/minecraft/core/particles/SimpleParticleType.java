// Plain stand-in for Minecraft's SimpleParticleType, written from the mod's calls; not the real class.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) {
        super(name);
    }
}
