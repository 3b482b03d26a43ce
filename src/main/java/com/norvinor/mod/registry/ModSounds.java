/*
 * Registers sound events in a deferred register whose entries are all created through the reg
 * helper. The event's id comes from the same name string as its registry entry. Fields are grouped
 * by comments into voice lines, horror staging and music. isPlaceholder compares any SoundEvent's
 * location namespace with the same literal the register uses.
 */
package com.norvinor.mod.registry;

import com.norvinor.mod.NorviNorMod;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sound events registered by the mod.
 */
public class ModSounds {

    /**
     * Must stay above the fields: static initialisers run in textual order, and reg would
     * otherwise call register on a null REGISTRY.
     */
    public static final DeferredRegister<SoundEvent> REGISTRY =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "norvinor");

    // --- Voice lines ---
    public static final RegistryObject<SoundEvent> VOICE_NORVINOR        = reg("voice_norvinor");
    /**
     * Each voice variant is a separate event with its own name, so each needs its own sound
     * definition.
     */
    public static final RegistryObject<SoundEvent> VOICE_NORVINOR_LOUD   = reg("voice_norvinor_loud");
    public static final RegistryObject<SoundEvent> VOICE_NORVINOR_DISTANT = reg("voice_norvinor_distant");
    public static final RegistryObject<SoundEvent> VOICE_NORVINOR_CALM   = reg("voice_norvinor_calm");
    public static final RegistryObject<SoundEvent> VOICE_NORVINOR_ANGRY  = reg("voice_norvinor_angry");
    public static final RegistryObject<SoundEvent> VOICE_NORVINOR_LAUGH  = reg("voice_norvinor_laugh");
    public static final RegistryObject<SoundEvent> VOICE_REAL_PEACE     = reg("voice_real_peace");
    public static final RegistryObject<SoundEvent> VOICE_DIAMOND        = reg("voice_diamond");
    public static final RegistryObject<SoundEvent> VOICE_DIAMOND_RAGE   = reg("voice_diamond_rage");
    public static final RegistryObject<SoundEvent> VOICE_SPEED_TAUNT    = reg("voice_speed_taunt");

    // --- Horror staging ---
    public static final RegistryObject<SoundEvent> JUMPSCARE        = reg("jumpscare");
    /**
     * Registered separately from JUMPSCARE, so the two are distinct events.
     */
    public static final RegistryObject<SoundEvent> JUMPSCARE_ULTRA  = reg("jumpscare_ultra");
    public static final RegistryObject<SoundEvent> TELEPORT         = reg("teleport");
    public static final RegistryObject<SoundEvent> FOOTSTEPS        = reg("footsteps");
    public static final RegistryObject<SoundEvent> WHISPER          = reg("whisper");
    public static final RegistryObject<SoundEvent> WHISPER_DIAMOND  = reg("whisper_diamond");
    public static final RegistryObject<SoundEvent> DRONE            = reg("drone");

    /**
     * Sits outside the three commented groups.
     */
    public static final RegistryObject<SoundEvent> DIAMOND_BURN = reg("diamond_burn");

    // --- Music ---
    public static final RegistryObject<SoundEvent> MUSIC_BOSS  = reg("music_boss");
    public static final RegistryObject<SoundEvent> MUSIC_PEACE = reg("music_peace");
    public static final RegistryObject<SoundEvent> MUSIC_MENU  = reg("music_menu");

    /**
     * Uses name both as the registry entry name and as the argument to NorviNorMod.id. For
     * example, "drone" registers an entry named drone whose event is made from
     * NorviNorMod.id("drone"). The lambda captures name and runs only at registration.
     */
    private static RegistryObject<SoundEvent> reg(String name) {
        return REGISTRY.register(name, () -> SoundEvent.m_262824_(NorviNorMod.id(name)));
    }

    /**
     * Placeholder check: true for any event in this mod's own namespace.
     */
    public static boolean isPlaceholder(SoundEvent sound) {
        // Null gives false. Any event whose location namespace is "norvinor" counts, not only the
        // fields of this class.
        return sound != null && sound.m_11660_().m_135827_().equals("norvinor");
    }
}
