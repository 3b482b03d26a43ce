package com.norvinor.mod.network;

import com.norvinor.mod.client.ClientHooks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: trigger a client-side jumpscare visual.
 *
 * @param variant       which jumpscare to show
 * @param durationTicks how long the visual holds
 * @param ultra         whether the stronger version is shown
 */
public record S2CJumpscarePacket(int variant, int durationTicks, boolean ultra) {

    /**
     * Write order must match decode: variant, duration, then ultra. Each field must use the read
     * call that pairs with its write call.
     */
    public static void encode(S2CJumpscarePacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.variant);
        buf.m_130130_(p.durationTicks);
        buf.writeBoolean(p.ultra);
    }

    public static S2CJumpscarePacket decode(FriendlyByteBuf buf) {
        return new S2CJumpscarePacket(buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(S2CJumpscarePacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientHooks.jumpscare(p));
        ctx.get().setPacketHandled(true);
    }
}
