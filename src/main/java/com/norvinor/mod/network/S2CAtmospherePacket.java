package com.norvinor.mod.network;

import com.norvinor.mod.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: atmosphere state for the client visuals.
 *
 * @param corruption   corruption level
 * @param peaceful     whether the peaceful state is active
 * @param silenceTicks silence duration in ticks
 */
public record S2CAtmospherePacket(float corruption, boolean peaceful, int silenceTicks) {

    /**
     * decode reads the fields in exactly this order with matching read calls. Changing a field's
     * type or position needs both methods, plus the channel VERSION, to change.
     */
    public static void encode(S2CAtmospherePacket p, FriendlyByteBuf buf) {
        buf.writeFloat(p.corruption);
        buf.writeBoolean(p.peaceful);
        buf.m_130130_(p.silenceTicks);
    }

    public static S2CAtmospherePacket decode(FriendlyByteBuf buf) {
        return new S2CAtmospherePacket(buf.readFloat(), buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(S2CAtmospherePacket p, Supplier<NetworkEvent.Context> ctx) {
        // Client visuals are applied from the enqueued work, not directly from the network
        // handler.
        ctx.get().enqueueWork(() -> ClientHooks.atmosphere(p));
        ctx.get().setPacketHandled(true);
    }
}
