// Plain stand-in for Minecraft's SoundType, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Each sound comes from a material name as block.<material>.break and .place, while the real class
 * takes its events directly and also holds step, hit and fall sounds.
 */
public class SoundType {
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F, "wood");
    public static final SoundType f_154674_ = new SoundType(1.0F, 1.0F, "azalea_leaves");
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, "stone");
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F, "grass");
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F, "gravel");
    public static final SoundType SAND = new SoundType(1.0F, 1.0F, "sand");
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, "glass");
    public static final SoundType METAL = new SoundType(1.0F, 1.0F, "metal");
    public static final SoundType LANTERN = new SoundType(1.0F, 1.0F, "lantern");
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F, "empty");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, String material) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + material + ".break"));
        this.placeSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + material + ".place"));
    }

    public float m_56773_() {
        return volume;
    }

    public float m_56774_() {
        return pitch;
    }

    public SoundEvent m_56777_() {
        return placeSound;
    }
}
