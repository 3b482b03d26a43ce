package com.norvinor.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.norvinor.mod.config.NorviNorConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ai.AiService;
import standin.host.Start;

/**
 * Boots the mod through the stand-in start, as the README's start does, in a fresh game folder,
 * and plays it as the player would. One game per test class (Surefire forks a JVM per class).
 */
public final class Play {

    public static AiService ai;

    private Play() {}

    /** Boots with the AI service stand-in running and the config pointing at it. */
    public static Start withAi() {
        Start game = boot();
        useAi();
        return game;
    }

    /** Starts the AI service stand-in and points the config at it, as the README says. */
    public static void useAi() {
        try {
            ai = AiService.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NorviNorConfig.C.aiEnabled.set(true);
        NorviNorConfig.C.aiEndpoint.set("http://127.0.0.1:" + ai.port() + "/v1/chat/completions");
        NorviNorConfig.C.aiModel.set("standin-chat");
        NorviNorConfig.C.aiCooldownTicks.set(0);
    }

    /** Points spoken replies and push-to-talk at the AI service stand-in too, as the README says. */
    public static void useSpeech() {
        NorviNorConfig.C.ttsEndpoint.set("http://127.0.0.1:" + ai.port() + "/v1/audio/speech");
        NorviNorConfig.C.sttEndpoint.set("http://127.0.0.1:" + ai.port() + "/v1/audio/transcriptions");
    }

    public static Start boot() {
        gameDir();
        return Start.boot();
    }

    /** Makes a fresh game folder for the next boot, for files the player has there before starting. */
    public static Path gameDir() {
        try {
            Path dir = Files.createTempDirectory("norvinor-game");
            System.setProperty("norvinor.gameDir", dir.toString());
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Passes the entry gate as a player does: subscribe, wait the screen out, enter. */
    public static void passGate(Start game) {
        game.tick(2);
        assertTrue(game.click("Subscribe"), "gate screen: " + game.screen());
        game.client().setWindowActive(false);
        until(game, () -> game.click("Enter"), 3000);
        game.client().setWindowActive(true);
        game.tick(5);
    }

    /** Ticks until the condition holds, failing after max ticks. */
    public static void until(Start game, BooleanSupplier done, int max) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return;
            game.tick(1);
        }
        fail("not reached in " + max + " ticks; the player got " + game.player().received());
    }

    /**
     * Does what the player does, then ticks until a line the player gets from then on, not their
     * own chat, contains the text; returns it. Replies from the AI service arrive off-thread, so
     * ticks run near the game's pace here (the mod drops a reply still unfilled after 900 ticks).
     */
    public static String reply(Start game, Runnable action, String text) {
        int from = game.player().received().size();
        action.run();
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; pace(game)) {
            List<String> got = game.player().received();
            for (String line : got.subList(from, got.size())) {
                if (line.contains(text) && !line.contains("<" + Start.PLAYER_NAME + ">")) return line;
            }
        }
        return fail("no line with '" + text + "'; the player got " + game.player().received());
    }

    /** Calls Kai as a player does ("la peace"), waits until she is in the pocket, and lets her out. */
    public static com.norvinor.mod.entity.NorviNorEntity kaiOut(Start game) {
        game.chat("la peace");
        until(game, () -> com.norvinor.mod.event.CastControl.carries(game.player()), 300);
        return letOut(game);
    }

    /** Takes the carried Kai in hand and uses it on the ground three blocks ahead (+z); returns her. */
    public static com.norvinor.mod.entity.NorviNorEntity letOut(Start game) {
        var inventory = game.player().m_150109_();
        for (int i = 0; i < 36; i++) {
            if (inventory.m_8020_(i).m_150930_(com.norvinor.mod.registry.ModItems.CARRIED_LA_PEACE.get())) inventory.f_35977_ = i;
        }
        net.minecraft.core.BlockPos ground = game.player().m_20183_().m_7918_(0, -1, 3);
        game.useOn(ground, net.minecraft.core.Direction.UP);
        return game.player().m_284548_().m_45976_(com.norvinor.mod.entity.NorviNorEntity.class,
                new net.minecraft.world.phys.AABB(ground.m_7494_()).m_82400_(1)).get(0);
    }

    /** Ticks at about the game's pace until the condition holds, for work that waits on the AI service. */
    public static void awhile(Start game, BooleanSupplier done, int seconds) {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); pace(game)) {
            if (System.currentTimeMillis() > end) fail("not reached in " + seconds + " s; the player got " + game.player().received());
        }
    }

    private static void pace(Start game) {
        game.tick(1);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
