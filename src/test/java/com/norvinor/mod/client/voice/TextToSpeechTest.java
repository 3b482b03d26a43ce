/*
 * Tests that a line of machine talk sent to be spoken is dropped, while Speed's ordinary line
 * plays through espeak-ng at his pitch. The voice the service refused is replaced in the config,
 * both in memory and in the saved file. The status command then reports the cloud speech state and
 * where Speed's clips go.
 */
package com.norvinor.mod.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CSpeakPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class TextToSpeechTest {

    @Test
    void machineTextIsNotSpokenAndSpeedsRefusedVoiceIsReplacedAndSaved() throws Exception {
        Path dir = Play.gameDir();
        Start game = Start.boot();
        Play.useAi();
        Play.useSpeech();
        Play.passGate(game);

        ModNetwork.toPlayer(game.player(), new S2CSpeakPacket("Open the config file and read the traceback", true, true));
        ModNetwork.toPlayer(game.player(), new S2CSpeakPacket("Bro, where are my diamonds", true, true));
        VoiceManagerTest.played(game, dir, 1);
        // A further second of real time and two ticks pass, so a late clip of the machine line
        // would also show in the count of one.
        Thread.sleep(1000);
        game.tick(2);
        List<AudioFileFormat> played = VoiceManagerTest.played(dir);
        assertEquals(1, played.size(), "" + played);
        // 22050 × 1.08 = 23814 Hz, checked within 1 Hz.
        assertEquals(22050 * 1.08F, played.get(0).getFormat().getSampleRate(), 1F, "espeak-ng at Speed's pitch");

        // "austin" was refused with the service's list; Speed's preferred pick from it is kept.
        assertEquals("echo", NorviNorConfig.C.ttsVoiceSpeed.get());
        assertEquals("daniel", NorviNorConfig.C.ttsVoiceKai.get());
        assertTrue(Files.readString(dir.resolve("config/norvinor-common.toml")).contains("ttsVoiceSpeed = \"echo\""));

        // The status command tells the voice state, with where Speed's clips go.
        Play.reply(game, () -> game.command("/norvinor status"), "Cloud TTS: ready");
        assertTrue(game.player().received().contains("[chat] Speed clips go in: " + LocalVoices.folder(true)));
    }
}
