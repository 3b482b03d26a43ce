package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.host.Start;

class ChatRoutingTest {

    /** The player says the line; the AI's answer echoes the word; returns who said it. */
    private static String answer(Start game, String line, String word) {
        String got = Play.reply(game, () -> game.chat(line), word);
        return got.substring(got.indexOf('<') + 1, got.indexOf('>'));
    }

    /** Stands between the two, facing the first (the other is then right behind). */
    private static void face(Start game, Entity faced, Entity behind) {
        double x = (faced.m_20185_() + behind.m_20185_()) / 2, z = (faced.m_20189_() + behind.m_20189_()) / 2;
        game.moveTo(x, faced.m_20186_(), z);
        game.player().m_146922_((float) Math.toDegrees(Math.atan2(-(faced.m_20185_() - x), faced.m_20189_() - z)));
    }

    @Test
    void theOneNamedOrFacedAnswersThroughTheAi() {
        Start game = Play.withAi();
        Play.passGate(game);
        ServerPlayer p = game.player();
        NorviNorEntity kai = Play.kaiOut(game);
        game.chat("kai, stay here");
        // Turned round, the player calls Speed.
        p.m_146922_(180F);
        assertEquals("Speed", answer(game, "speed", "speed"));
        SpeedEntity speed = p.m_284548_().m_45976_(SpeedEntity.class, p.m_20191_().m_82400_(16)).get(0);

        assertEquals("Speed", answer(game, "speed, what about the fountain", "fountain"));
        assertEquals("La Peace", answer(game, "kai, what about the fountain", "fountain"));
        // Nobody named: the one the player faces.
        face(game, speed, kai);
        assertEquals("Speed", answer(game, "what about the harbour", "harbour"));
        face(game, kai, speed);
        assertEquals("La Peace", answer(game, "what about the meadow", "meadow"));
        // An order goes to Kai even while the player faces Speed.
        face(game, speed, kai);
        assertEquals("La Peace", answer(game, "come here", "come"));
        Play.until(game, () -> kai.m_20270_(p) < 2.5, 400);

        // Talking again before the AI cooldown is over is refused.
        NorviNorConfig.C.aiCooldownTicks.set(400);
        game.tick(400);
        assertEquals("Speed", answer(game, "speed, what about the castle", "castle"));
        Play.reply(game, () -> game.chat("speed, and the river"), "Slow down. Let him answer first.");

        // Out of everyone's hearing, the player is told so, once in ten seconds.
        game.moveTo(200.5, 64, 0.5);
        Play.reply(game, () -> game.chat("hello?"), "Nobody is close enough to hear you.");
        game.chat("anyone?");
        game.tick(100);
        assertEquals(1, p.received().stream().filter(l -> l.contains("Nobody is close")).count());
    }
}
