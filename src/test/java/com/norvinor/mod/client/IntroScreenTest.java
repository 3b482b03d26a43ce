/*
 * Checks IntroVideo.hasFrames on a missing folder, a folder with no images and a folder of
 * numbered frames, then fills the intro folder with those frames, a GIF and a loose PNG and opens
 * the title screen. The intro must draw from its stream, hand over to the mod's title screen
 * within three seconds, and leave no intro behind.
 */
package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.client.gui.IntroScreen;
import com.norvinor.mod.client.gui.IntroVideo;
import com.norvinor.mod.client.gui.NorviNorTitleScreen;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class IntroScreenTest {

    @Test
    void numberedFramesWinOverTheGifAndLooseImages() throws Exception {
        Start game = Play.boot();
        Path root = game.client().f_91069_.toPath().resolve(IntroScreen.FOLDER);
        Path frames = Files.createDirectories(root.resolve("frames"));
        assertFalse(IntroVideo.hasFrames(root.resolve("missing")));
        Files.writeString(frames.resolve("notes.txt"), "not a frame");
        // A folder holding only a text file has no frames, since hasFrames goes by file name
        // endings alone.
        assertFalse(IntroVideo.hasFrames(frames));
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // Upper-case .JPG still counts, because names are lower-cased with Locale.ROOT before the
        // check.
        for (int i = 1; i <= 8; i++) ImageIO.write(image, "jpg", frames.resolve(String.format("%04d.JPG", i)).toFile());
        assertTrue(IntroVideo.hasFrames(frames));
        ImageIO.write(image, "gif", root.resolve("intro.gif").toFile());
        ImageIO.write(image, "png", root.resolve("loose.png").toFile());
        assertTrue(IntroScreen.hasIntro());

        game.client().m_91152_(new TitleScreen());
        assertTrue(game.screen().startsWith("LA PEACE"), game.screen());
        boolean shown = false;
        // Ticks with a 10 ms sleep until the mod's title screen replaces the intro or three
        // seconds pass, noting whether the intro stream texture was drawn on any tick.
        for (long end = System.currentTimeMillis() + 3000; !(game.client().f_91080_ instanceof NorviNorTitleScreen) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            game.tick(1);
            shown |= game.client().drawn().contains("norvinor:intro_stream");
        }
        assertTrue(shown);
        assertTrue(game.client().f_91080_ instanceof NorviNorTitleScreen, game.screen());
        // The GIF was never unpacked into gif-frames while numbered frames were present, and
        // hasIntro turns false once the intro has played.
        assertFalse(Files.exists(root.resolve("gif-frames")));
        assertFalse(IntroScreen.hasIntro());
    }
}
