package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.client.gui.NorviNorTitleScreen;
import com.norvinor.mod.client.gui.YouTubeGateScreen;
import com.norvinor.mod.config.NorviNorConfig;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Start;

class MenuGateTest {

    static Path dir;
    static Minecraft client;

    /** The player's files before the launch: the loading-screen and full-screen preferences and an optimised intro GIF beside a loose image. */
    @BeforeAll
    static void launch() throws Exception {
        dir = Play.gameDir();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/norvinor-common.toml"), "[rendering]\nskipForgeLoadingScreen = true\nopenFullscreen = true\n");
        Path intro = Files.createDirectories(dir.resolve("norvinor-intro"));
        BufferedImage frame = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        optimizedGif(intro.resolve("intro.gif"));
        ImageIO.write(frame, "png", intro.resolve("loose.png").toFile());
        client = Start.launch();
    }

    @Test
    void theLaunchGoesThroughTheIntroTheTitleScreenAndTheGateIntoTheWorld() throws Exception {
        assertTrue(Files.readString(dir.resolve("config/fml.toml")).contains("earlyWindowControl = false"));

        // The loading overlay is covered, as an intro waits; the GIF plays, expanded to frames, then the mod's title screen.
        client.renderFrame(0F);
        assertFalse(client.m_91265_() instanceof LoadingOverlay);
        until(() -> client.f_91080_ != null);
        assertTrue(Start.screen(client).startsWith("LA PEACE"), Start.screen(client));
        // The first screen of the session opens the game full screen, as the player asked.
        assertTrue(client.m_91268_().m_85440_());
        assertTrue(client.f_91066_.m_231829_().m_231551_());
        assertTrue(Files.exists(dir.resolve("norvinor-intro/gif-frames/0001.png")));
        // The second frame's white 2x2 patch lands at its offset, on the whole black 8x8 picture.
        BufferedImage second = ImageIO.read(dir.resolve("norvinor-intro/gif-frames/0002.png").toFile());
        assertEquals(8, second.getWidth());
        assertEquals(0xFFFFFF, second.getRGB(6, 7) & 0xFFFFFF);
        assertEquals(0, second.getRGB(0, 0) & 0xFFFFFF);
        until(() -> client.f_91080_ instanceof NorviNorTitleScreen);
        assertTrue(Start.screen(client).contains("[Subscribe]"), Start.screen(client));

        // Singleplayer opens the gate. Looking at it, the dwell runs at a quarter speed: 100 ticks take 25 off its 400.
        NorviNorConfig.C.entryCountdownSeconds.set(1);
        assertTrue(Start.click(client, "Singleplayer"));
        assertTrue(client.f_91080_ instanceof YouTubeGateScreen, Start.screen(client));
        assertFalse(Start.click(client, "Enter"));
        assertTrue(Start.click(client, "Subscribe"));
        for (int i = 0; i < 100; i++) client.tick();
        assertFalse(Start.screen(client).contains("[Enter"));
        client.setWindowActive(false);
        assertEquals(375 + 90 + 20, until(() -> Start.screen(client).contains("[Enter")));
        client.setWindowActive(true);
        assertTrue(Start.click(client, "Enter"));

        // The world list; the world's experimental warning is answered at once, and the player plays.
        assertTrue(client.f_91080_ instanceof SelectWorldScreen, Start.screen(client));
        assertTrue(Start.click(client, Start.LEVEL_NAME));
        assertTrue(Start.screen(client).startsWith("Experimental"), Start.screen(client));
        client.tick();
        assertNull(Start.screen(client));
        Start game = Start.boot();
        assertSame(game.server(), client.m_91092_());
        game.tick(5);
        assertNull(game.screen());

        // With the custom main menu turned off, the plain title screen stays.
        NorviNorConfig.C.customMainMenu.set(false);
        client.m_91152_(new TitleScreen());
        assertSame(TitleScreen.class, client.f_91080_.getClass(), Start.screen(client));
    }

    /** An 8x8 black GIF whose second frame, as optimisers write it, is only a white 2x2 patch at (5, 6). */
    static void optimizedGif(Path file) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), null, null), null);
            BufferedImage patch = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) patch.setRGB(x, y, 0xFFFFFF);
            IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(patch), null);
            IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode place = (IIOMetadataNode) tree.getElementsByTagName("ImageDescriptor").item(0);
            place.setAttribute("imageLeftPosition", "5");
            place.setAttribute("imageTopPosition", "6");
            meta.setFromTree("javax_imageio_gif_image_1.0", tree);
            writer.writeToSequence(new IIOImage(patch, null, meta), null);
            writer.endWriteSequence();
        }
    }

    /** Client ticks and frames, as the start runs them before a world, until done holds; returns how many ran. */
    static int until(BooleanSupplier done) {
        int n = 0;
        for (; !done.getAsBoolean(); n++) {
            assertTrue(n < 200_000, Start.screen(client));
            client.tick();
            client.renderFrame(0F);
        }
        return n;
    }
}
