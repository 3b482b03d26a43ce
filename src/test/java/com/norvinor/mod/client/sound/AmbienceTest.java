/*
 * Tests that the player's own sound files replace vanilla music. A WAV turned into OGG in the
 * music folder and a WAV in the ambience folder are played, while a text file beside them is not.
 * A vanilla music sound asked for afterwards finds no music source playing. Each played clip lands
 * as a WAV in the played folder, told apart by frame count.
 */
package com.norvinor.mod.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class AmbienceTest {

    @Test
    void tracksInThePlayersFoldersPlayInsteadOfTheVanillaMusic() throws Exception {
        // The player keeps the music slider up and the master slider at half.
        Files.writeString(Play.gameDir().resolve("options.txt"), "soundCategory_master:0.5\nsoundCategory_music:1.0\n");
        Start game = Start.boot();
        Path dir = game.client().f_91069_.toPath();
        // The music track is an OGG, made from a WAV by Debian's oggenc (vorbis-tools).
        wav(dir.resolve("theme.wav"), 1600);
        Files.createDirectories(dir.resolve("norvinor-music"));
        new ProcessBuilder("oggenc", "-Q", "-o", dir.resolve("norvinor-music/theme.ogg").toString(), dir.resolve("theme.wav").toString())
                .inheritIO().start().waitFor();
        wav(dir.resolve("norvinor-ambience/calm.wav"), 800);
        Files.writeString(dir.resolve("norvinor-music/notes.txt"), "not a track");
        // 201 ticks outlasts the ten-second gap, 200 ticks at 20 a second, before the music
        // starts.
        game.tick(201);
        // The calm clip starts at once, the music track after its ten-second gap; each is told by its length.
        try (var played = Files.list(dir.resolve("played"))) {
            // Comparing the set of lengths requires both clips and no clip of any other length.
            assertEquals(Set.of(800, 1600), played.map(AmbienceTest::frames).collect(Collectors.toSet()));
        }
        // The music plays at half its loudness, under the master slider.
        try (var played = Files.list(dir.resolve("played"))) {
            int peak = peak(played.filter(p -> frames(p) == 1600).findFirst().orElseThrow());
            // The tone peaks at 10000, so half loudness is about 5000; the range leaves room for
            // encoding.
            assertTrue(peak > 4000 && peak < 6000, "" + peak);
        }
        game.client().m_91106_().m_120367_(SimpleSoundInstance.m_119745_(SoundEvents.f_11898_));
        assertFalse(game.client().m_91106_().playing().stream().anyMatch(s -> s.m_8070_() == SoundSource.MUSIC));
    }

    private static void wav(Path file, int frames) throws Exception {
        Files.createDirectories(file.getParent());
        AudioFormat format = new AudioFormat(8000F, 16, 1, true, false);
        // A 500 Hz tone with peaks of 10000.
        byte[] tone = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // sin(i·π/8) repeats every 16 samples, so 8000 / 16 gives 500 Hz, and at i = 4 it
            // reaches 1, giving the full 10000.
            short sample = (short) (10000 * Math.sin(i * Math.PI / 8));
            // Low byte first, matching the little-endian format chosen by the false bigEndian
            // argument.
            tone[2 * i] = (byte) sample;
            tone[2 * i + 1] = (byte) (sample >> 8);
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), format, frames),
                AudioFileFormat.Type.WAVE, file.toFile());
    }

    /** The loudest 16-bit sample of a played WAV. */
    private static int peak(Path wav) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav.toFile())) {
            byte[] pcm = in.readAllBytes();
            int max = 0;
            // Rebuilds each little-endian 16-bit sample; the cast to short restores its sign
            // before abs, and the step of 2 assumes mono.
            for (int i = 0; i + 1 < pcm.length; i += 2) max = Math.max(max, Math.abs((short) (pcm[i] & 0xff | pcm[i + 1] << 8)));
            return max;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int frames(Path wav) {
        try {
            // The frame length comes from the file header; checked exceptions are wrapped so the
            // method can be used inside stream lambdas.
            return AudioSystem.getAudioFileFormat(wav.toFile()).getFrameLength();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
