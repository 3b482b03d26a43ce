package com.norvinor.mod.client.sound;

import com.norvinor.mod.NorviNorMod;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

/**
 * Plays the intro sound through a `Clip`.
 */
public final class IntroSound
{
    private static Clip clip;

    private IntroSound() { }

    public static void play()
    {
        // Stops any earlier intro so replays never overlap.
        stop();

        // This local hides the static field, so the handover below has to name IntroSound.clip.
        Clip clip = null;

        try {
            // An intro.wav in norvinor-intro in the game directory wins over
            // the bundled one.
            Path file = Minecraft.m_91087_().f_91069_.toPath().resolve("norvinor-intro").resolve("intro.wav");

            if (!Files.isRegularFile(file)) file = BundledMedia.file("intro", "intro.ogg");

            if (file == null) {
                NorviNorMod.LOG.info("Intro is silent: no intro sound.");
                return;
            }

            try (AudioInputStream audio = BundledMedia.open(file)) {

                // Assigned whole, so that a failure part way through can close it.
                clip = AudioSystem.getClip();
                clip.open(audio);

                // Follows the MASTER slider alone, unlike the music in Ambience, which follows MUSIC under it.
                float volume = Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.MASTER);

                if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                    FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);

                    // Zero volume maps to the quietest gain; anything else is
                    // clamped before the log, which is `-infinity` at zero.
                    float db = volume <= 0.0F
                        ? gain.getMinimum()
                        : (float) (Math.log10(Math.max(1.0E-4F, volume)) * 20.0D);

                    // For example, a volume of 0.25 gives about -12 dB, then clamps to the
                    // control's range.
                    gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
                }

                clip.start();

                IntroSound.clip = clip;

                // Handed over, so the catch below does not close it.
                clip = null;
            }
        } catch (Exception e) {
            if (clip != null) {
                try { clip.close(); } catch (Exception ignored) { }
            }

            NorviNorMod.LOG.warn("Could not play the intro sound: {}", e.toString());
        }
    }

    public static void stop()
    {
        if (clip == null) return;

        try {
            clip.stop();
            clip.close();
        } catch (Exception ignored) {
            // Nothing we can do about it here.
        }

        clip = null;
    }
}
