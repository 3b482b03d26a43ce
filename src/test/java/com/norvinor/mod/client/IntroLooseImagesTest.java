/*
 * Checks that a PNG and a JPEG left directly in the intro folder, with no frame subfolder, are
 * enough for the intro to play when the title screen is opened.
 */
package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.client.gui.IntroScreen;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

import standin.host.Start;

/** Its own class, so its own launch: the intro plays once per launch. */
class IntroLooseImagesTest {

    @Test
    void looseImagesAloneInTheFolderPlayAsTheIntro() throws Exception {
        // Play.gameDir makes the folder and sets the game directory property before the boot, so
        // the images are already on disk; Start.boot is called directly because Play.boot would
        // make a new folder.
        Path intro = Files.createDirectories(Play.gameDir().resolve(IntroScreen.FOLDER));
        BufferedImage frame = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(frame, "png", intro.resolve("a.png").toFile());
        ImageIO.write(frame, "jpg", intro.resolve("b.jpg").toFile());
        Start game = Start.boot();

        game.client().m_91152_(new TitleScreen());
        // The intro takes the title screen's place, and its screen text starts with LA PEACE.
        assertTrue(game.screen().startsWith("LA PEACE"), game.screen());
    }
}
