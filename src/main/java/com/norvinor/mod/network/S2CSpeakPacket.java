/*
 * Sends one dialogue line to the client with two flags and a clip name, which the client handles
 * through ClientHooks.speak. The three-argument constructor and decode both pass through the
 * compact constructor. So every instance, including one received from the wire, has its text
 * checked by looksLikeTooling.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.ClientHooks;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: a dialogue line for the client, with an optional clip
 * name. Text that looks like tooling output is blanked before sending.
 */
public record S2CSpeakPacket(String text, boolean speak, boolean isSpeed, String clip) {

    /** Constructor without a clip. */
    public S2CSpeakPacket(String text, boolean speak, boolean isSpeed) {
        // The clip defaults to the empty string, the same value encode writes for a null clip.
        this(text, speak, isSpeed, "");
    }

    public S2CSpeakPacket {
        // A null text skips the check. Matching text is logged and replaced with an empty line
        // rather than rejected, so the packet is still built.
        if (text != null && looksLikeTooling(text)) {
            NorviNorMod.LOG.warn("Refused to send non-dialogue as a line: {}", text);
            text = "";
        }
    }

    private static boolean looksLikeTooling(String text) {
        // Matching is a case-insensitive substring search using Locale.ROOT. For example, "Please
        // Install it" contains "install" and is blanked, as is any line containing a backslash or
        // "http".
        String lower = text.toLowerCase(Locale.ROOT);
        return lower.contains("piper") || lower.contains("onnx") || lower.contains("ollama")
                || lower.contains(".bat") || lower.contains(".exe") || lower.contains("http")
                || lower.contains("://") || lower.contains("\\") || lower.contains("api key")
                || lower.contains("download") || lower.contains("install");
    }

    public static void encode(S2CSpeakPacket p, FriendlyByteBuf buf) {
        buf.m_130072_(p.text, 512);
        buf.writeBoolean(p.speak);
        buf.writeBoolean(p.isSpeed);
        // Text and clip use separate limits of 512 and 64, which decode repeats in the same order.
        buf.m_130072_(p.clip == null ? "" : p.clip, 64);
    }

    public static S2CSpeakPacket decode(FriendlyByteBuf buf) {
        return new S2CSpeakPacket(buf.m_130136_(512), buf.readBoolean(), buf.readBoolean(),
                buf.m_130136_(64));
    }

    public static void handle(S2CSpeakPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientHooks.speak(p));
        ctx.get().setPacketHandled(true);
    }
}
