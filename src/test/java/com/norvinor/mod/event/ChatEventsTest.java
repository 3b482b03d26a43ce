package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class ChatEventsTest {

    @Test
    void summonedKaiAnswersChatThroughTheAi() {
        Start game = Play.withAi();
        Play.passGate(game);
        String reply = Play.reply(game, () -> game.chat("la peace, what does the diamond mean"), "<La Peace>");
        assertTrue(reply.contains("diamond"), reply);
    }
}
