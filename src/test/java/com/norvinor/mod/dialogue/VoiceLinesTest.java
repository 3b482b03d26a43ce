/*
 * Without AI configured, calling La Peace must produce a chat line that has text after the speaker
 * prefix and contains no raw "dialogue." key.
 */
package com.norvinor.mod.dialogue;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class VoiceLinesTest {

    @Test
    void withoutAiKaiAnswersWithAScriptedLine() {
        Start game = Play.boot();
        Play.passGate(game);
        String line = Play.reply(game, () -> game.chat("la peace"), "<La Peace>");
        assertTrue(!line.contains("dialogue.") && line.length() > "[chat] <La Peace> ".length(), line);
    }
}
