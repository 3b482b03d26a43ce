/*
 * Tests the settings screen opened by key 75. Choosing OpenRouter and typing a model name, then
 * saving, must close the screen, write both to the config file and replace the shared HTTP client.
 * A second pass through the speech service sub-screen checks that cycling its mode to Local saves
 * the local endpoint.
 */
package com.norvinor.mod.client.gui;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.ai.HttpClients;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class VoiceSettingsScreenTest {

    @Test
    void kOpensTheSettingsAndSavingWritesTheConfig() throws Exception {
        Start game = Play.boot();
        Play.passGate(game);
        game.client().keyPress(75);
        game.client().keyRelease(75);
        game.tick(1);
        assertTrue(game.screen().startsWith("La Peace Settings"), game.screen());

        // The provider button cycles, so it is clicked until it reads OpenRouter, within the bound
        // of 6 given to Play.until.
        Play.until(game, () -> { game.click("AI provider"); return game.screen().contains("AI provider: OpenRouter"); }, 6);
        assertTrue(game.click("Model"));
        // Eighty presses of key 259 must empty the Model field, as the saved value is exactly
        // my-model.
        for (int i = 0; i < 80; i++) game.client().keyPress(259);
        "my-model".chars().forEach(c -> game.client().typeChar((char) c));
        HttpClient before = HttpClients.get();
        assertTrue(game.click("Save"));
        assertNull(game.screen());
        assertTrue(saved(game, "aiModel = \"my-model\"") && saved(game, "openrouter.ai"));
        assertNotSame(before, HttpClients.get());

        // The speech service screen fills in the local presets when its mode is cycled to Local.
        game.client().keyPress(75);
        game.client().keyRelease(75);
        game.tick(1);
        assertTrue(game.click("Speech service"));
        assertTrue(game.screen().startsWith("Speech Service"), game.screen());
        for (int i = 0; i < 3 && !game.screen().contains("Speech service: Local"); i++) game.click("Speech service");
        assertTrue(game.click("Save"));
        assertTrue(saved(game, "\"http://localhost:8000/v1/audio/speech\""));
    }

    /** Whether the config file shows the text once its writer has caught up with the last save. */
    private static boolean saved(Start game, String text) throws Exception {
        Path file = game.client().f_91069_.toPath().resolve("config/norvinor-common.toml");
        // Polls every 50 ms for up to ten seconds, since the file is written after Save returns;
        // text that never shows in time yields false.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (Files.readString(file).contains(text)) return true;
        }
        return false;
    }
}
