/*
 * Sends client effect packets through ModNetwork and checks what they do to ClientState, to what
 * the client draws and to the sounds playing. Jumpscare images come from files the test writes
 * into the game folder before the packet, and the screen tint and atmosphere packets follow in
 * turn.
 */
package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CAtmospherePacket;
import com.norvinor.mod.network.S2CJumpscarePacket;
import com.norvinor.mod.network.S2CScreenFxPacket;
import com.norvinor.mod.registry.ModSounds;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class ClientHooksTest {

    @Test
    void serverPacketsDriveTheHorrorOverlayWithThePlayersOwnScares() throws Exception {
        Start game = Play.boot();
        Play.passGate(game);
        Path scares = Files.createDirectories(game.client().f_91069_.toPath().resolve("norvinor-jumpscares"));
        // Two blank 8 by 8 images are enough, since only their presence and order are checked.
        for (String name : new String[] {"1.png", "2.png"}) ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", scares.resolve(name).toFile());

        // A 10-tick jumpscare: one tick to arrive, six more to reach the second image, four more
        // to end it, eleven ticks in all.
        ModNetwork.toPlayer(game.player(), new S2CJumpscarePacket(0, 10, false));
        game.tick(1);
        assertTrue(ClientState.jumpscareActive());
        // The player's images play in filename order: 1.png first, then 2.png.
        assertTrue(game.client().drawn().contains("norvinor:custom_jumpscare_0"), "" + game.client().drawn());
        game.tick(6);
        assertTrue(game.client().drawn().contains("norvinor:custom_jumpscare_1"), "" + game.client().drawn());
        game.tick(4);
        assertFalse(ClientState.jumpscareActive());
        assertFalse(game.client().drawn().stream().anyMatch(d -> d.contains("jumpscare")));

        ModNetwork.toPlayer(game.player(), new S2CScreenFxPacket(0, 40, 0.8F));
        game.tick(1);
        // After one tick the effect type reads back as 0 and the tint is already above 0.7 of the
        // requested 0.8.
        assertEquals(0, ClientState.effectType());
        assertTrue(ClientState.redTint() > 0.7F, "" + ClientState.redTint());

        // A peaceful atmosphere with no silence starts the peace music within two ticks.
        ModNetwork.toPlayer(game.player(), new S2CAtmospherePacket(0.5F, true, 0));
        game.tick(2);
        assertTrue(ClientState.peaceful());
        assertTrue(game.client().m_91106_().playing().stream().anyMatch(s -> s.m_7904_().equals(ModSounds.MUSIC_PEACE.get().m_11660_())));
        // A silence while the world stays peaceful stops the peace music, which comes back once it ends.
        ModNetwork.toPlayer(game.player(), new S2CAtmospherePacket(0.5F, true, 10));
        game.tick(1);
        assertTrue(game.client().m_91106_().playing().isEmpty());
        game.tick(12);
        assertTrue(game.client().m_91106_().playing().stream().anyMatch(s -> s.m_7904_().equals(ModSounds.MUSIC_PEACE.get().m_11660_())),
                "" + game.client().m_91106_().playing());
        // With peaceful false and a 100-tick silence, silent() is true and nothing plays.
        ModNetwork.toPlayer(game.player(), new S2CAtmospherePacket(0.5F, false, 100));
        game.tick(1);
        assertTrue(ClientState.silent());
        assertTrue(game.client().m_91106_().playing().isEmpty());
    }
}
