/*
 * Asks the client to show a HUD effect for a number of ticks at some intensity. The handler passes
 * the packet to ClientHooks.screenFx on the main thread.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: show a timed screen effect on the HUD.
 */
public record S2CScreenFxPacket(int effect, int durationTicks, float intensity) {

    /**
     * Ids for the effect field, 0 to 3. The packet carries the id as a plain int and does not
     * check it against these constants.
     */
    public static final int RED_PULSE   = 0;
    public static final int STATIC      = 1;
    public static final int EYES        = 2;
    public static final int PEACE_GLOW  = 3;

    public static void encode(S2CScreenFxPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.effect);
        buf.m_130130_(p.durationTicks);
        buf.writeFloat(p.intensity);
    }

    public static S2CScreenFxPacket decode(FriendlyByteBuf buf) {
        // Reads effect, duration and intensity in the order encode wrote them.
        return new S2CScreenFxPacket(buf.m_130242_(), buf.m_130242_(), buf.readFloat());
    }

    public static void handle(S2CScreenFxPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientHooks.screenFx(p));
        ctx.get().setPacketHandled(true);
    }
}
