/*
 * Sends a video link from server to client, which passes the whole packet to ClientHooks.openGate
 * on the main thread.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: open the gate screen with the given video URL.
 */
public record S2COpenGatePacket(String youtubeUrl) {

    public static void encode(S2COpenGatePacket p, FriendlyByteBuf buf) {
        // The limit of 512 here has to match the one decode reads with, or the two sides disagree
        // on the string.
        buf.m_130072_(p.youtubeUrl, 512);
    }

    public static S2COpenGatePacket decode(FriendlyByteBuf buf) {
        return new S2COpenGatePacket(buf.m_130136_(512));
    }

    public static void handle(S2COpenGatePacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientHooks.openGate(p));
        ctx.get().setPacketHandled(true);
    }
}
