/*
 * Walks the AI through three states and checks the command output in each: not configured,
 * configured with the gate passed so aitest reports WORKING with a greeting, and the AI server
 * stopped so aitest reports FAILED and prints the endpoint and model it tried.
 */
package com.norvinor.mod.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class NorviNorCommandTest {

    @Test
    void statusAndAitestReportTheAiState() {
        Start game = Play.boot();
        assertTrue(Play.reply(game, () -> game.command("/norvinor status"), "AI chat").contains("aiEnabled"));
        Play.reply(game, () -> game.command("/norvinor aitest"), "AI is not configured");

        Play.useAi();
        Play.passGate(game);
        assertTrue(Play.reply(game, () -> game.command("/norvinor"), "AI chat").contains("ready"));
        String working = Play.reply(game, () -> game.command("/norvinor aitest"), "WORKING");
        assertTrue(working.contains("Hello"), working);

        Play.ai.stop();
        Play.reply(game, () -> game.command("/norvinor aitest"), "FAILED");
        assertTrue(game.player().received().contains(
                "[chat] Endpoint: http://127.0.0.1:" + Play.ai.port() + "/v1/chat/completions  Model: standin-chat"));
    }
}
