/*
 * Carries a name and a line that the client reports as overheard. The server forwards them to
 * CrossTalk only under three conditions: the sender's progression is unlocked, both fields are
 * non-blank after stripping, and the name matches a configured outsider, ignoring case. The
 * compact constructor clamps both fields to the same limits that encode and decode use.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.event.CrossTalk;
import com.norvinor.mod.progression.ProgressionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: a line spoken by a named outsider that the player overheard.
 * Forwarded to CrossTalk when the name is one of the configured outsiders.
 */
public record C2SOverheardPacket(String name, String line) {
    public static final int MAX_NAME = 32;
    public static final int MAX_LINE = 256;

    /**
     * A null field becomes empty, and over-long text keeps only its head. For example, a
     * 40-character name keeps its first 32 characters, so a record built on either side never
     * exceeds the encode limits.
     */
    public C2SOverheardPacket {
        if (name == null) name = "";
        if (line == null) line = "";
        if (name.length() > MAX_NAME) name = name.substring(0, MAX_NAME);
        if (line.length() > MAX_LINE) line = line.substring(0, MAX_LINE);
    }

    public static void encode(C2SOverheardPacket p, FriendlyByteBuf buf) {
        buf.m_130072_(p.name, MAX_NAME);
        buf.m_130072_(p.line, MAX_LINE);
    }

    public static C2SOverheardPacket decode(FriendlyByteBuf buf) {
        // Decoding goes back through the compact constructor, so received values are normalised
        // the same way as locally built ones.
        return new C2SOverheardPacket(buf.m_130136_(MAX_NAME), buf.m_130136_(MAX_LINE));
    }

    public static void handle(C2SOverheardPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!ProgressionManager.isUnlocked(player)) return;

            String name = p.name().strip();
            String line = p.line().strip();
            // Stripping happens here as well, so a name or line made only of spaces is dropped.
            if (name.isEmpty() || line.isEmpty()) return;

            // Only configured outsiders may voice an overheard line.
            boolean registeredPeer = false;
            // The configured list is scanned in order and stops at the first case-insensitive
            // match; an empty list rejects every overheard line.
            for (String outsider : NorviNorConfig.C.crossTalkOutsiders.get()) {
                if (outsider.equalsIgnoreCase(name)) { registeredPeer = true; break; }
            }
            if (!registeredPeer) return;

            CrossTalk.overheard(player, name, line);
        });
        ctx.get().setPacketHandled(true);
    }
}
