/*
 * Checks how a chat reply is retried when the model answers out of character, and what the request
 * holds once Kai is out. model() starts a local HTTP server that plays the model, counts requests
 * and keeps the last request body in lastAsked, then points the config at it with no cooldown.
 * Each call starts a new server and repoints the config, so the latest call replaces the earlier
 * ones.
 */
package com.norvinor.mod.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class NorviNorBrainTest {

    /** The last request the model was sent. */
    private static volatile String lastAsked;

    /** A model that answers as an assistant until it is reminded to stay in character `stubborn` times. */
    private static AtomicInteger model(int stubborn) throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The body is parsed as JSON before it is stored, so lastAsked and the reminder check
            // both see the compact re-serialized form.
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            lastAsked = body.toString();
            boolean reminded = body.toString().contains("broke character");
            // With stubborn 1 the first request gets the assistant-style answer and the reminded
            // retry is answered in character, two requests in all. With 99 the answers never come
            // back in character, and with 0 the first answer is already good.
            String text = asked.getAndIncrement() < stubborn && !(reminded && stubborn == 1)
                    ? "As an AI language model, I do not have a body."
                    : "The lapis remembers every one of your footsteps here.";
            // The response is built by hand; neither answer text holds quotes or backslashes, so
            // no escaping is needed.
            byte[] out = ("{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"" + text
                    + "\"},\"finish_reason\":\"stop\"}]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        NorviNorConfig.C.aiEnabled.set(true);
        NorviNorConfig.C.aiEndpoint.set("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/chat/completions");
        NorviNorConfig.C.aiCooldownTicks.set(0);
        return asked;
    }

    @Test
    void aReplyOutOfCharacterIsAskedAgainThenDropped() throws Exception {
        Start game = Play.boot();
        Play.passGate(game);
        AtomicInteger asked = model(1);
        String line = Play.reply(game, () -> game.chat("la peace, are you real"), "<La Peace>");
        assertTrue(line.contains("lapis remembers"), line);
        // One out-of-character answer plus one retry.
        assertEquals(2, asked.get());

        asked = model(99);
        Play.reply(game, () -> game.chat("la peace, are you real"), "La Peace could not answer");
        // Two more tries after the first, then the reply is dropped.
        assertEquals(3, asked.get());

        // Out beside the player, she is not one of the creatures she sees around them.
        model(0);
        // This model answers in character at once, so the check that follows is about the request,
        // read from lastAsked.
        Play.kaiOut(game);
        Play.reply(game, () -> game.chat("la peace, what is around here"), "<La Peace>");
        assertTrue(lastAsked.contains("WHAT YOU CAN SEE RIGHT NOW"), lastAsked);
        assertFalse(lastAsked.contains("Also here: La Peace"), lastAsked);
    }
}
