package com.norvinor.mod.client;

import com.norvinor.mod.client.voice.LocalVoices;
import com.norvinor.mod.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side state for the jumpscares, screen effects, atmosphere and ambience.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class ClientState
{
    /**
     * All state is static and shared by every world; reset() clears it once there is no level or
     * player.
     */
    private static int jumpscareTicks = 0;
    private static int jumpscareTotal = 0;
    private static int jumpscareVariant = 0;
    private static boolean jumpscareUltra = false;

    private static int effectTicks = 0;
    private static int effectTotal = 0;
    /**
     * -1 means no effect; effectType() also returns -1 once the timer has run out.
     */
    private static int effectType = -1;
    private static float effectIntensity = 0.0f;

    private static float corruption = 0.0f;
    private static boolean peaceful = false;
    private static int silenceTicks = 0;

    /**
     * The first ambient line waits 400 ticks after load; reset() does not restore this value.
     */
    private static int ambienceCooldown = 400;
    private static boolean peaceMusicPlaying = false;

    @SubscribeEvent
    public static void onJoinWorld(ClientPlayerNetworkEvent.LoggingIn event)
    {
        LocalVoices.rescan();
    }

    private ClientState() {}

    // Set from ClientHooks when packets arrive.

    public static void startJumpscare(int variant, int ticks, boolean ultra)
    {
        jumpscareVariant = variant;
        // A zero or negative duration still shows for one tick, and total is never 0 once started,
        // so progress never divides by zero.
        jumpscareTicks = Math.max(1, ticks);
        jumpscareTotal = jumpscareTicks;
        jumpscareUltra = ultra;
    }

    public static void startEffect(int type, int ticks, float intensity)
    {
        effectType = type;
        effectTicks = Math.max(1, ticks);
        effectTotal = effectTicks;
        effectIntensity = intensity;
    }

    public static void setAtmosphere(float newCorruption, boolean newPeaceful, int silence)
    {
        corruption = newCorruption;
        // Sound is only cut when peaceful flips. A repeated packet with the same value leaves the
        // music as it is.
        if (newPeaceful != peaceful)
        {
            peaceful = newPeaceful;
            // Let the peace music start again on the next tick if needed.
            peaceMusicPlaying = false;
            // Stop whatever was already playing so the music cue takes over now.
            Minecraft.m_91087_().m_91106_().m_120405_();
        }
        // A silence of zero or less leaves any running silence untouched rather than ending it.
        if (silence > 0)
        {
            silenceTicks = silence;
            // Silence cuts off everything playing right away, the peace music too, so it starts
            // again once the silence ends.
            peaceMusicPlaying = false;
            Minecraft.m_91087_().m_91106_().m_120405_();
        }
    }

    // Read by the renderers each frame.

    public static boolean jumpscareActive() { return jumpscareTicks > 0; }
    public static int jumpscareVariant() { return jumpscareVariant; }
    public static boolean jumpscareUltra() { return jumpscareUltra; }

    /** 1 at the instant it starts, 0 when it ends. */
    public static float jumpscareProgress() { return jumpscareTotal == 0 ? 0 : (float) jumpscareTicks / jumpscareTotal; }

    public static int effectType() { return effectTicks > 0 ? effectType : -1; }
    public static float effectProgress() { return effectTotal == 0 ? 0 : (float) effectTicks / effectTotal; }
    public static float effectIntensity() { return effectIntensity; }

    public static float corruption() { return corruption; }
    public static boolean peaceful() { return peaceful; }
    public static boolean silent() { return silenceTicks > 0; }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null)
        {
            // Runs every tick while out of a world, so nothing carries into the next world.
            reset();
            return;
        }
        // Frozen in a pause menu: neither the timers nor the atmosphere should
        // keep running.
        if (mc.m_91104_()) return;

        // Ends early while silent, so ambience and its cooldown stay frozen for the whole silence,
        // but the jumpscare and effect timers still count down.
        if (jumpscareTicks > 0) jumpscareTicks--;
        if (effectTicks > 0) effectTicks--;
        if (silenceTicks > 0)
        {
            silenceTicks--;
            return;
        }

        tickAmbience(mc);
    }

    private static void tickAmbience(Minecraft mc)
    {
        if (peaceful)
        {
            // Peaceful: start the peace music once, then a calm voice line
            // every so often.
            if (!peaceMusicPlaying)
            {
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_119759_(ModSounds.MUSIC_PEACE.get()));
                peaceMusicPlaying = true;
            }

            ambienceCooldown--;
            if (ambienceCooldown <= 0)
            {
                // 35 to 80 seconds between calm lines.
                ambienceCooldown = 700 + mc.f_91073_.f_46441_.m_188503_(900);
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_119759_(ModSounds.VOICE_NORVINOR_CALM.get()));
            }
            return;
        }

        // Below this level of corruption, no ambient sound plays and the cooldown is held.
        if (corruption <= 0.02f) return;

        ambienceCooldown--;
        if (ambienceCooldown > 0) return;

        // The closer to full corruption, the more often the world starts speaking.
        ambienceCooldown = (int) (600.0f - corruption * 400.0f) + mc.f_91073_.f_46441_.m_188503_(400);

        SoundEvent sound = switch (mc.f_91073_.f_46441_.m_188503_(3))
        {
            case 0 -> ModSounds.DRONE.get();
            case 1 -> ModSounds.WHISPER.get();
            default -> ModSounds.VOICE_NORVINOR_DISTANT.get();
        };
        // Quiet and without a position in the world.
        mc.m_91106_().m_120367_(new SimpleSoundInstance(
            sound.m_11660_(), SoundSource.AMBIENT,
            0.2f + corruption * 0.5f, 1.0f, mc.f_91073_.f_46441_,
            false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }

    private static void reset()
    {
        jumpscareTicks = effectTicks = silenceTicks = 0;
        effectType = -1;
        corruption = 0.0f;
        peaceful = false;
        peaceMusicPlaying = false;
    }

    /** 0-1 screen reddening, combined from the active effect and corruption. */
    public static float redTint()
    {
        // Type 0 tints at full strength and type 2 at half. E.g. type 0, intensity 0.8, progress
        // 0.5 and corruption 1 gives 0.4 + 0.08 = 0.48.
        float tint = 0.0f;
        if (effectType() == 0)
        {
            tint += effectProgress() * effectIntensity;
        }
        if (effectType() == 2)
        {
            tint += effectProgress() * effectIntensity * 0.5f;
        }
        // Corruption itself leaves a permanent faint stain.
        tint += corruption * 0.08f;
        return Math.min(1.0f, tint);
    }
}
