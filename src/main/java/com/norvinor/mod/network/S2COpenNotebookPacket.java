/*
 * Carries a snapshot of the player's progress to the client, which opens the notebook through
 * ClientHooks.openNotebook. The stage and both diamond counts use one write call, the shrine
 * coordinates use writeInt, and two booleans close the payload.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: open the notebook screen with a state snapshot. */
public record S2COpenNotebookPacket(
        int stage,
        int diamondsMined, int diamondsLeft,
        int shrineX, int shrineY, int shrineZ, boolean hasShrine,
        boolean bossDefeated
) {
    public static void encode(S2COpenNotebookPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.stage);
        buf.m_130130_(p.diamondsMined);
        buf.m_130130_(p.diamondsLeft);
        // The three coordinates go out as fixed-width ints, in X, Y, Z order.
        buf.writeInt(p.shrineX);
        buf.writeInt(p.shrineY);
        buf.writeInt(p.shrineZ);
        buf.writeBoolean(p.hasShrine);
        buf.writeBoolean(p.bossDefeated);
    }

    public static S2COpenNotebookPacket decode(FriendlyByteBuf buf) {
        // Values are read in exactly the order encode writes them, eight in all. Adding a field
        // means changing encode, this call and the record's component order together.
        return new S2COpenNotebookPacket(
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    public static void handle(S2COpenNotebookPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientHooks.openNotebook(p));
        ctx.get().setPacketHandled(true);
    }
}
