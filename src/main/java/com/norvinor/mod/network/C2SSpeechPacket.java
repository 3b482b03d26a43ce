/*
 * Carries a line the player spoke to the server. Once the sender's progression is unlocked, the
 * server shows the line in gray to other players close by and then passes it to ChatEvents. The
 * constructor caps text at 256 characters, so decoding also yields capped text.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.event.ChatEvents;
import com.norvinor.mod.progression.ProgressionManager;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: the player's own spoken line. The server shows it to nearby
 * players and passes it on to the chat handling.
 */
public record C2SSpeechPacket(String text) {
    public static final int MAX_LENGTH = 256;

    public C2SSpeechPacket {
        if (text == null) text = "";
        if (text.length() > MAX_LENGTH) {
            // Prefer cutting at a space, unless that would drop too much.
            int cut = text.lastIndexOf(' ', MAX_LENGTH);
            // Example: with 300 characters and the last space at or before index 256 found at
            // index 200, the text becomes the first 200 characters, stripped. If no space lies
            // past index 128, cut is -1 or at most 128, and the text is cut hard at 256.
            text = text.substring(0, cut > 128 ? cut : MAX_LENGTH).strip();
        }
    }

    public static void encode(C2SSpeechPacket p, FriendlyByteBuf buf) {
        buf.m_130072_(p.text, MAX_LENGTH);
    }

    public static C2SSpeechPacket decode(FriendlyByteBuf buf) {
        return new C2SSpeechPacket(buf.m_130136_(MAX_LENGTH));
    }

    public static void handle(C2SSpeechPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!ProgressionManager.isUnlocked(player)) return;

            String line = p.text().strip();
            // Blank lines are dropped before anyone is messaged or ChatEvents is called.
            if (line.isEmpty() || line.length() > MAX_LENGTH) return;

            // Show the line to other players within 32 blocks.
            MutableComponent msg = Component.m_237110_("chat.norvinor.voice_line",
                    new Object[]{player.m_5446_(), line}).m_130940_(ChatFormatting.GRAY);
            // The message is built once and reused for every recipient in the box, and the sender
            // is skipped so they do not receive their own line.
            for (ServerPlayer nearby : player.m_284548_().m_45976_(
                    ServerPlayer.class, player.m_20191_().m_82400_(32.0))) {
                if (nearby != player) nearby.m_213846_(msg);
            }
            // ChatEvents receives the stripped line only after the nearby players have been sent
            // it.
            ChatEvents.handleSpokenLine(player, line);
        });
        ctx.get().setPacketHandled(true);
    }
}
