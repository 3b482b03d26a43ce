/*
 * One test checks that, with AI enabled, a question to La Peace gets a reply that echoes the word
 * diamond. The other checks that ReplyQueue accepts a new entry from inside one that is running:
 * Kai's callback queues Speed's, and both must run within 100 ticks.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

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

    @Test
    void aQueuedLineMayQueueTheNextSpeakersLine() {
        Start game = Play.boot();
        ServerLevel level = game.player().m_284548_();
        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(level);
        SpeedEntity speed = ModEntities.SPEED.get().m_20615_(level);
        List<String> spoken = new ArrayList<>();
        // Neither entity is added to the level, yet both callbacks are still expected to run.
        ReplyQueue.say(kai, () -> {
            spoken.add("kai");
            ReplyQueue.say(speed, () -> spoken.add("speed"), 1);
        }, 1);
        Play.until(game, () -> spoken.size() == 2, 100);
    }
}
