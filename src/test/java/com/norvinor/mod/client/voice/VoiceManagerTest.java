/*
 * Checks the voice path end to end by watching the audio files that appear in the game directory's
 * played folder. A short WAV clip is written under norvinor-voices/kai before the game boots, with
 * AI and speech enabled. An AI reply to a chat line must then produce one synthesized clip, and
 * burning a diamond must play the prepared recording. The two played helpers poll that folder and
 * read only each file's header through javax.sound.sampled, so the assertions compare sample rates
 * and frame counts rather than sound.
 */
package com.norvinor.mod.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class VoiceManagerTest {

    @Test
    void kaisRepliesAreSpokenAndHisOwnClipPlaysForHisScriptedLine() throws Exception {
        Path dir = Play.gameDir();
        Path clip = Files.createDirectories(dir.resolve("norvinor-voices/kai")).resolve("thats_lapis_burn.wav");
        // 16000 bytes of 16-bit mono audio are 8000 frames, which at 8000 Hz is one second; that
        // frame count is what the final assertion expects from the played recording.
        byte[] tone = new byte[16000];
        // Only the high byte of each little-endian sample is set, giving a quiet sine wave; the
        // low bytes stay zero.
        for (int i = 0; i < tone.length; i += 2) tone[i + 1] = (byte) (40 * Math.sin(i / 10.0));
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), new AudioFormat(8000, 16, 1, true, false), 8000),
                AudioFileFormat.Type.WAVE, clip.toFile());
        Start game = Start.boot();
        Play.useAi();
        Play.useSpeech();
        Play.passGate(game);

        // The AI's reply is spoken by the speech service in the voice it offers instead of "daniel".
        Play.reply(game, () -> game.chat("la peace, what does the diamond mean"), "diamond");
        AudioFileFormat spoken = played(game, dir, 1).get(0);
        // The expected rate is 22050 scaled by 0.94, about 20727 Hz, allowed to differ by 1 Hz.
        assertEquals(22050 * 0.94F, spoken.getFormat().getSampleRate(), 1F, "espeak-ng at Kai's pitch");
        // At roughly 20727 Hz, more than 11025 frames is a little over half a second of speech.
        assertTrue(spoken.getFrameLength() > 11025, "" + spoken.getFrameLength());
        assertEquals("onyx", NorviNorConfig.C.ttsVoiceKai.get());

        // The first diamond burned: Kai's scripted line plays the player's recording, not a voice.
        BlockPos feet = game.player().m_20183_();
        for (BlockPos p : BlockPos.m_121940_(feet.m_7918_(-4, -1, 1), feet.m_7918_(4, -1, 8))) {
            game.player().m_284548_().m_46597_(p, Blocks.f_49991_.m_49966_());
        }
        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_, 1));
        game.drop();
        // Only the prepared recording was written at 8000 Hz, so that rate tells it apart from the
        // synthesized clips.
        Play.until(game, () -> played(dir).stream().anyMatch(f -> f.getFormat().getSampleRate() == 8000), 400);
        AudioFileFormat recording = played(dir).stream().filter(f -> f.getFormat().getSampleRate() == 8000).findFirst().get();
        assertEquals(8000, recording.getFrameLength());
    }

    /** Waits in real time until at least n clips were played; returns them, oldest first. */
    static List<AudioFileFormat> played(Start game, Path dir, int n) throws InterruptedException {
        // Each round advances one game tick and sleeps 20 ms so playback gets real time; after 15
        // seconds it stops waiting and the assertion below reports what was found.
        for (long end = System.currentTimeMillis() + 15_000; played(dir).size() < n && System.currentTimeMillis() < end; ) {
            game.tick(1);
            Thread.sleep(20);
        }
        List<AudioFileFormat> got = played(dir);
        assertTrue(got.size() >= n, "played " + got);
        return got;
    }

    static List<AudioFileFormat> played(Path dir) {
        List<AudioFileFormat> out = new ArrayList<>();
        // A missing folder means nothing has played yet, so an empty list is returned instead of
        // failing.
        if (!Files.isDirectory(dir.resolve("played"))) return out;
        try (Stream<Path> files = Files.list(dir.resolve("played"))) {
            // Files are sorted by path name, which the caller treats as playing order; any file
            // whose header cannot be read turns into an IllegalStateException.
            for (Path f : files.sorted().toList()) out.add(AudioSystem.getAudioFileFormat(new File(f.toString())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
