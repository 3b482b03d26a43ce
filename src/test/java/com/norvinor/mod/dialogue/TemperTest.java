package com.norvinor.mod.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import standin.host.Start;

class TemperTest {

    /** How much the value moves when the player says the line. */
    private static float moved(Start game, Supplier<Float> value, String line) {
        float before = value.get();
        game.chat(line);
        game.tick(5);
        return value.get() - before;
    }

    @Test
    void wordsMoveKaiAndSpeedAndSpeedsPhrasesTakeTheLine() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        NorviNorEntity kai = Play.kaiOut(game);
        // Only whole words count: "walking" is not "king".
        assertEquals(0F, moved(game, kai::getHappiness, "kai, i was walking all day"), 0.005F);
        assertEquals(0.55F * 0.12F, moved(game, kai::getHappiness, "kai, thank you"), 0.005F);
        // One weighed line per fifteen seconds.
        assertEquals(0F, moved(game, kai::getHappiness, "kai, i love you"), 0.005F);
        game.tick(300);

        Play.reply(game, () -> game.chat("speed"), "<Speed>");
        SpeedEntity speed = p.m_284548_().m_45976_(SpeedEntity.class, p.m_20191_().m_82400_(16)).get(0);
        // Words alone never push him below -0.5.
        float mood = speed.getMood();
        game.chat("speed, you are trash");
        game.tick(5);
        assertEquals(Math.max(mood - 0.85F * 0.15F, -0.5F), speed.getMood(), 0.005F);

        // His phrases answer with his own lines, and the wrong answer enrages him.
        Play.reply(game, () -> game.chat("Speed: Ronaldo or Messi?"), "<Speed> RONALDO! IT'S ALWAYS RONALDO!");
        game.chat("stare");
        Play.until(game, speed::isStaring, 10);
        Play.reply(game, () -> game.chat("messi is better"), "<Speed> MESSI?! GET OUT!");
        assertTrue(speed.isEnraged());
    }
}
