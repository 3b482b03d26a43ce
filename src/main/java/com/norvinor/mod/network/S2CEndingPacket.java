/*
 * Tells the client which ending the player reached. On receipt the client stops the speedrun timer
 * and then records the ending name in RunMemory. The name is written and read with the same limit
 * of 32.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.client.RunMemory;
import com.norvinor.mod.client.Speedrun;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the player reached an ending. Stops the speedrun timer
 * and records the ending on the client.
 */
public record S2CEndingPacket(String ending) {

    public static void encode(S2CEndingPacket p, FriendlyByteBuf buf) {
        buf.m_130072_(p.ending, 32);
    }

    public static S2CEndingPacket decode(FriendlyByteBuf buf) {
        return new S2CEndingPacket(buf.m_130136_(32));
    }

    public static void handle(S2CEndingPacket p, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor limits the Speedrun and RunMemory calls to the client side, so those client
        // classes are touched only there.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Speedrun.finish();
            RunMemory.record(p.ending);
        }));
        ctx.get().setPacketHandled(true);
    }
}
