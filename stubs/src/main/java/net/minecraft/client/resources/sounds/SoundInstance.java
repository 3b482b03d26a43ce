// Plain stand-in for Minecraft's SoundInstance, written from the mod's calls; not the real class.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation m_7904_();

    SoundSource m_8070_();

    enum Attenuation {
        NONE, LINEAR
    }
}
