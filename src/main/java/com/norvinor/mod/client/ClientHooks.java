/*
 * Client-side handlers for server packets, each called with one decoded packet. Jumpscare,
 * atmosphere and screen-effect packets only copy their fields into ClientState, where the tick
 * handler and renderers read them. Notebook and gate packets open screens. Speech tries local
 * recorded clips before falling back to VoiceManager. The gate is skipped if a marker file says it
 * was already completed.
 */
package com.norvinor.mod.client;

import com.norvinor.mod.client.gui.NotebookScreen;
import com.norvinor.mod.client.gui.YouTubeGateScreen;
import com.norvinor.mod.client.voice.LocalVoices;
import com.norvinor.mod.client.voice.VoiceManager;
import com.norvinor.mod.network.C2SGateAckPacket;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CAtmospherePacket;
import com.norvinor.mod.network.S2CJumpscarePacket;
import com.norvinor.mod.network.S2COpenGatePacket;
import com.norvinor.mod.network.S2COpenNotebookPacket;
import com.norvinor.mod.network.S2CScreenFxPacket;
import com.norvinor.mod.network.S2CSpeakPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/**
 * Receives packets on the client.
 */
public final class ClientHooks
{
    private ClientHooks() {}

    public static void jumpscare(S2CJumpscarePacket packet)
    {
        ClientState.startJumpscare(packet.variant(), packet.durationTicks(), packet.ultra());
    }

    public static void atmosphere(S2CAtmospherePacket packet)
    {
        ClientState.setAtmosphere(packet.corruption(), packet.peaceful(), packet.silenceTicks());
    }

    public static void screenFx(S2CScreenFxPacket packet)
    {
        ClientState.startEffect(packet.effect(), packet.durationTicks(), packet.intensity());
    }

    public static void openNotebook(S2COpenNotebookPacket packet)
    {
        Minecraft.m_91087_().m_91152_(new NotebookScreen(packet));
    }

    public static void speak(S2CSpeakPacket packet)
    {
        // A packet with the speak flag off does nothing, even if it carries a clip or text.
        if (!packet.speak()) return;

        // Recorded clips win: first the clip by its name, then, with no text,
        // the clip name read as words. Anything else is spoken as text.
        if (!packet.clip().isBlank() && LocalVoices.playNamed(packet.isSpeed(), packet.clip()))
        {
            return;
        }

        if (!packet.clip().isBlank() && packet.text().isBlank())
        {
            // Underscores and hyphens become spaces, so a clip named hello_there-now is tried as
            // the words "hello there now".
            String words = packet.clip().replace('_', ' ').replace('-', ' ');
            if (LocalVoices.play(packet.isSpeed(), words)) return;
        }

        String text = packet.text();
        // The keyed flag is passed on to VoiceManager, so it knows the text came from a
        // translation key and not from raw server text.
        boolean keyed = Language.m_128107_().m_6722_(text);
        if (keyed)
        {
            // A translation key: its last segment may name a recorded clip.
            String candidate = text.substring(text.lastIndexOf('.') + 1);
            if (LocalVoices.playNamed(packet.isSpeed(), candidate)) return;
            // No clip matched, so the key is resolved to its translated string before it is
            // spoken.
            text = Component.m_237115_(text).getString();
        }

        VoiceManager.speak(text, packet.isSpeed(), keyed);
    }

    public static void openGate(S2COpenGatePacket packet)
    {
        // GateMemory checks for a marker file in the game directory, so this survives restarts.
        if (GateMemory.alreadyEntered())
        {
            // The gate was already completed; acknowledge it at once.
            ModNetwork.toServer(new C2SGateAckPacket());
            return;
        }
        Minecraft.m_91087_().m_91152_(new YouTubeGateScreen(packet.youtubeUrl()));
    }
}
