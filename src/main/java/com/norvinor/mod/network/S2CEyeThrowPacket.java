package com.norvinor.mod.network;

import com.norvinor.mod.client.LapisCalculator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the player threw an eye of lapis from (x, z) and it flew off at this yaw.
 * The client's lapis calculator keeps the reading.
 */
public record S2CEyeThrowPacket(double x, double z, float angle) {

    public static void encode(S2CEyeThrowPacket p, FriendlyByteBuf buf) {
        buf.writeDouble(p.x);
        buf.writeDouble(p.z);
        buf.writeFloat(p.angle);
    }

    public static S2CEyeThrowPacket decode(FriendlyByteBuf buf) {
        return new S2CEyeThrowPacket(buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public static void handle(S2CEyeThrowPacket p, Supplier<NetworkEvent.Context> ctx) {
        // LapisCalculator is client-only code.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                LapisCalculator.record(p)));
        ctx.get().setPacketHandled(true);
    }
}
