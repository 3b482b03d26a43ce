// Plain stand-in for Minecraft's ParticleTypes, written from the mod's calls; not the real class.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    /**
     * Each name here is the field's own name, not the particle id the game gives that type.
     */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("minecraft:f_123744_");
    public static final SimpleParticleType f_123746_ = new SimpleParticleType("minecraft:f_123746_");
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("minecraft:f_123748_");
    public static final SimpleParticleType f_123758_ = new SimpleParticleType("minecraft:f_123758_");
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("minecraft:f_123760_");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("minecraft:f_123762_");
    public static final SimpleParticleType f_123769_ = new SimpleParticleType("minecraft:f_123769_");
    public static final SimpleParticleType f_123792_ = new SimpleParticleType("minecraft:f_123792_");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("minecraft:f_123796_");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:f_123797_");
    public static final SimpleParticleType f_123809_ = new SimpleParticleType("minecraft:f_123809_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:f_123810_");
    public static final SimpleParticleType f_123815_ = new SimpleParticleType("minecraft:f_123815_");
}
