package com.norvinor.mod.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
        Start game = Play.boot();
        Path dir = game.client().f_91069_.toPath();
        // The music track is an OGG, made from a WAV by Debian's oggenc (vorbis-tools).
        wav(dir.resolve("theme.wav"), 1600);
        Files.createDirectories(dir.resolve("norvinor-music"));
        new ProcessBuilder("oggenc", "-Q", "-o", dir.resolve("norvinor-music/theme.ogg").toString(), dir.resolve("theme.wav").toString())
                .inheritIO().start().waitFor();
        wav(dir.resolve("norvinor-ambience/calm.wav"), 800);
        Files.writeString(dir.resolve("norvinor-music/notes.txt"), "not a track");
        game.tick(201);
        // The calm clip starts at once, the music track after its ten-second gap; each is told by its length.
        try (var played = Files.list(dir.resolve("played"))) {
            assertEquals(Set.of(800, 1600), played.map(AmbienceTest::frames).collect(Collectors.toSet()));
        }
        game.client().m_91106_().m_120367_(SimpleSoundInstance.m_119745_(SoundEvents.f_11898_));
        assertFalse(game.client().m_91106_().playing().stream().anyMatch(s -> s.m_8070_() == SoundSource.MUSIC));
    }

    private static void wav(Path file, int frames) throws Exception {
        Files.createDirectories(file.getParent());
        AudioFormat format = new AudioFormat(8000F, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames),
                AudioFileFormat.Type.WAVE, file.toFile());
    }

    private static int frames(Path wav) {
        try {
            return AudioSystem.getAudioFileFormat(wav.toFile()).getFrameLength();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
