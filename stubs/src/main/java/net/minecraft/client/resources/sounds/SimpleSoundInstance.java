// Plain stand-in for Minecraft's SimpleSoundInstance, written from the mod's calls; not the real class.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume;
    private final float pitch;
    private final boolean looping;
    private final Attenuation attenuation;
    private final double x;
    private final double y;
    private final double z;

    /**
     * The random source, delay and relative flag are accepted but not kept, unlike Minecraft's
     * instance, which stores them for the sound engine.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                               RandomSource random, boolean looping, int delay, Attenuation attenuation,
                               double x, double y, double z, boolean relative) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private static SimpleSoundInstance everywhere(SoundEvent sound, SoundSource source, float volume, float pitch) {
        return new SimpleSoundInstance(sound.m_11660_(), source, volume, pitch, RandomSource.m_216327_(),
                false, 0, Attenuation.NONE, 0, 0, 0, true);
    }

    /** A music track, heard everywhere. */
    public static SimpleSoundInstance m_119745_(SoundEvent sound) {
        return everywhere(sound, SoundSource.MUSIC, 1.0F, 1.0F);
    }

    /** An ambient sound heard everywhere, not from a place in the world. */
    public static SimpleSoundInstance m_119759_(SoundEvent sound) {
        return everywhere(sound, SoundSource.AMBIENT, 1.0F, 1.0F);
    }

    /** A menu sound at a pitch. */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        // Plays at volume 1.0 here, unlike Minecraft's version of this factory, which plays menu
        // sounds at volume 0.25.
        return everywhere(sound, SoundSource.MASTER, 1.0F, pitch);
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public SoundSource m_8070_() {
        return source;
    }

    @Override
    public String toString() {
        return location + " (" + source.name().toLowerCase() + ", volume " + volume + ", pitch " + pitch
                + (looping ? ", looping" : "") + (attenuation == Attenuation.NONE ? "" : " at " + x + " " + y + " " + z) + ")";
    }
}
