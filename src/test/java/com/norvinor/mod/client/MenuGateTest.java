package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.client.gui.NorviNorTitleScreen;
import com.norvinor.mod.client.gui.YouTubeGateScreen;
import com.norvinor.mod.config.NorviNorConfig;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Start;

class MenuGateTest {

    static Path dir;
    static Start game;

    /** The player's files before the launch: the loading-screen preference and an intro GIF beside a loose image. */
    @BeforeAll
    static void launch() throws Exception {
        dir = Play.gameDir();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/norvinor-common.toml"), "[rendering]\nskipForgeLoadingScreen = true\n");
        Path intro = Files.createDirectories(dir.resolve("norvinor-intro"));
        BufferedImage frame = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(frame, "gif", intro.resolve("intro.gif").toFile());
        ImageIO.write(frame, "png", intro.resolve("loose.png").toFile());
        game = Start.boot();
    }

    @Test
    void menusFollowTheConfigAndWorldScreensWaitBehindTheGate() throws Exception {
        assertTrue(Files.readString(dir.resolve("config/fml.toml")).contains("earlyWindowControl = false"));
        game.tick(2);

        // Back at the title: the GIF plays first, expanded to frames, then the mod's title screen.
        game.client().m_91152_(new TitleScreen());
        assertTrue(game.screen().startsWith("LA PEACE"), game.screen());
        assertTrue(Files.exists(dir.resolve("norvinor-intro/gif-frames/0001.png")));
        Play.until(game, () -> game.client().f_91080_ instanceof NorviNorTitleScreen, 200_000);
        assertTrue(game.screen().contains("[Subscribe]"), game.screen());

        assertTrue(game.click("Singleplayer"));
        assertTrue(game.client().f_91080_ instanceof YouTubeGateScreen, game.screen());
        Play.passGate(game);
        assertTrue(game.client().f_91080_ instanceof SelectWorldScreen, game.screen());

        AtomicBoolean accepted = new AtomicBoolean();
        game.client().m_91152_(new ConfirmScreen(accepted::set, Component.m_237113_("Experimental Settings"), Component.m_237113_("")));
        game.tick(1);
        assertTrue(accepted.get());
    }

    @Test
    void theGateWaitsOutTheDwellTheCheckAndTheCountdown() {
        NorviNorConfig.C.entryCountdownSeconds.set(1);
        game.client().setWindowActive(true);
        game.client().m_91152_(new YouTubeGateScreen("https://youtube.invalid"));
        assertFalse(game.click("Enter"));
        assertTrue(game.click("Subscribe"));
        // Looking at the gate, the dwell runs at a quarter speed: 100 ticks take 25 off its 400.
        game.tick(100);
        assertFalse(game.screen().contains("[Enter"));
        game.client().setWindowActive(false);
        int ticks = 0;
        while (!game.screen().contains("[Enter") && ticks < 1000) {
            game.tick(1);
            ticks++;
        }
        assertEquals(375 + 90 + 20, ticks);
        game.client().setWindowActive(true);
        game.client().m_91152_(null);
    }
}
