/*
 * Tests the prompt that offers a timed run, which appears on a join after both the good and the
 * bad endings have been sent. The run's timer is drawn while it runs and freezes when an ending
 * arrives. The choice is recorded, so the same world is not asked twice.
 */
package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CEndingPacket;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class SpeedrunPromptTest {

    @Test
    void afterBothEndingsTheNextJoinOffersATimedRun() throws Exception {
        Start game = Play.boot();
        Play.passGate(game);
        ModNetwork.toPlayer(game.player(), new S2CEndingPacket("good"));
        ModNetwork.toPlayer(game.player(), new S2CEndingPacket("bad"));
        // Nothing opens in the session that saw both endings; the prompt waits for a later join.
        game.tick(41);
        assertNull(game.screen());

        // The player comes back into the world.
        game.client().joinWorld(game.server(), game.player());
        game.tick(41);
        assertTrue(game.screen().startsWith("How do you want to play?"), game.screen());
        assertTrue(game.click("Speedrun"));
        game.tick(2);
        assertTrue(Speedrun.running());
        assertTrue(game.client().drawn().stream().anyMatch(t -> t.matches("0:0\\d\\.\\d{3}")), "" + game.client().drawn());

        ModNetwork.toPlayer(game.player(), new S2CEndingPacket("good"));
        game.tick(1);
        // Read after the ending's tick, then read again after a real pause, to show the time no
        // longer moves.
        String stopped = Speedrun.elapsed();
        Thread.sleep(5);
        game.tick(1);
        assertTrue(Speedrun.finished());
        assertEquals(stopped, Speedrun.elapsed());
        assertTrue(Files.readString(game.client().f_91069_.toPath().resolve("norvinor-endings.txt")).contains("asked:world"));

        // Asked once per world.
        game.client().joinWorld(game.server(), game.player());
        game.tick(41);
        assertNull(game.screen());
    }
}
