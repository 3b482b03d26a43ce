/*
 * Tests voice input, where the mod's microphone hears the WAV named by the norvinor.micWav
 * property, written here by espeak-ng. Holding V records and sends what was heard to Kai. The
 * settings screen meters the microphone and transcribes a test. A tap that is too short, or a file
 * that cannot open, is reported on the action bar. All three tests share one game, built on first
 * use.
 */
package com.norvinor.mod.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class SpeechToTextTest {
    private static final int V = 86, K = 75;
    private static Start game;

    /**
     * Synchronized and lazy, so the game is booted and taken past the gate once, whichever test
     * runs first.
     */
    private static synchronized Start game() {
        if (game == null) {
            game = Play.withAi();
            Play.useSpeech();
            Play.passGate(game);
        }
        return game;
    }

    /** The microphone hears this sentence, spoken by espeak-ng. */
    private static void micHears(String words) throws Exception {
        Path wav = Files.createTempFile("mic", ".wav");
        Process p = new ProcessBuilder("espeak-ng", "-v", "en-us+f2", "-s", "120", "-w", wav.toString(), words)
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        // Each test calls this before speaking, because the property is shared and the last test
        // leaves it on a missing file.
        System.setProperty("norvinor.micWav", wav.toString());
    }

    /** Plays on in real time (the microphone hears at the pace of time) until done or the time is up. */
    private static boolean playFor(Start game, long millis, BooleanSupplier done) throws InterruptedException {
        // Checks done before each tick and sleeps 20 ms between ticks; with () -> false it is
        // simply a fixed wait of the given time that returns false.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            game.tick(1);
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    void holdingVSendsWhatThePlayerSaidToKaiWhoAnswersIt() throws Exception {
        Start game = game();
        Play.kaiOut(game);
        micHears("can you follow me");
        game.client().keyPress(V);
        playFor(game, 2500, () -> false);
        String reply = Play.reply(game, () -> game.client().keyRelease(V), "follow");
        assertTrue(game.client().actionBar().stream().anyMatch(l -> l.startsWith("You said: ") && l.contains("follow")),
                game.client().actionBar() + " / " + reply);
    }

    @Test
    void theSettingsScreenMetersTheMicrophoneAndTranscribesATest() throws Exception {
        Start game = game();
        micHears("can you follow me");
        game.client().keyPress(K);
        game.client().keyRelease(K);
        game.tick(1);
        assertTrue(game.click("Test microphone"), game.screen());
        assertTrue(playFor(game, 2000, () -> SpeechToText.isMetering() && SpeechToText.level() > 0.2F));
        assertTrue(game.click("Test speech"), game.screen());
        assertFalse(SpeechToText.isMetering());
        playFor(game, 2500, () -> false);
        assertTrue(game.click("Stop and transcribe"), game.screen());
        // Transcription gets up to ten seconds of real time; its result shows as drawn text
        // starting with Heard:.
        assertTrue(playFor(game, 10_000, () -> game.client().drawn().stream().anyMatch(d -> d.startsWith("Heard: ") && d.contains("follow"))),
                "" + game.client().drawn());
        assertTrue(game.click("Save"), game.screen());
        assertEquals(null, game.screen());
    }

    @Test
    void aTapIsTooShortAndAMicrophoneThatCannotOpenIsReported() throws Exception {
        Start game = game();
        micHears("can you follow me");
        game.client().keyPress(V);
        // One tick of holding V is enough to start recording; releasing on the next tick gives the
        // too-short message.
        game.tick(1);
        assertTrue(SpeechToText.isRecording());
        game.client().keyRelease(V);
        game.tick(1);
        assertTrue(game.client().actionBar().contains("Too short. Hold the key while you talk."), "" + game.client().actionBar());

        System.setProperty("norvinor.micWav", "/nonexistent/mic.wav");
        game.client().keyPress(V);
        game.tick(1);
        assertFalse(SpeechToText.isRecording());
        assertTrue(game.client().actionBar().contains("No microphone found."), "" + game.client().actionBar());
        // V is released so the shared game does not keep it held for the next test.
        game.client().keyRelease(V);
        game.tick(1);
    }
}
