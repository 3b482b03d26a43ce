/*
 * Carries the client's acknowledgement of the gate screen to the server, where the handler marks
 * the sender as having acknowledged and then calls into progression for that player. The record
 * has no fields, so nothing is written or read on the wire.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.progression.PlayerData;
import com.norvinor.mod.progression.ProgressionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: the player acknowledged the gate screen. Records the
 * acknowledgement and lets progression start for that player.
 */
public record C2SGateAckPacket() {

    public static void encode(C2SGateAckPacket p, FriendlyByteBuf buf) {}

    public static C2SGateAckPacket decode(FriendlyByteBuf buf) {
        return new C2SGateAckPacket();
    }

    public static void handle(C2SGateAckPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The acknowledgement flag is stored before progression is notified, so that call runs
        // with the flag already set.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet with no sending server player is ignored.
            if (player == null) return;
            PlayerData.setAcknowledgedGate(player, true);
            ProgressionManager.onPlayerEntered(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
