// Plain stand-in for Minecraft's SoundManager, written from the mod's calls; not the real class.
// No sound is output: a played sound is offered to Forge's PlaySoundEvent, then kept in the list
// of playing sounds until it is stopped.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    private final List<SoundInstance> playing = new CopyOnWriteArrayList<>();

    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getSound() != null) playing.add(event.getSound());
    }

    /** Stops every sound with this location (and source, unless null). */
    public void m_120386_(ResourceLocation location, SoundSource source) {
        playing.removeIf(s -> (location == null || s.m_7904_().equals(location)) && (source == null || s.m_8070_() == source));
    }

    public void m_120405_() {
        playing.clear();
    }

    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }
}
