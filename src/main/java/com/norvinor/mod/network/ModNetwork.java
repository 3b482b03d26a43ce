/*
 * Builds the mod's single Forge channel, registers every packet type on it, and offers three send
 * helpers: to one player, to all players, and from the client to the server. Both sides accept
 * only a protocol version equal to VERSION, so builds with different values refuse each other on
 * this channel. Each packet's discriminator comes from its position in register.
 */
package com.norvinor.mod.network;

import com.norvinor.mod.NorviNorMod;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both sides compare against this string with equals. A change to any packet's wire layout or
     * to the registration order needs a new value, or mismatched builds would still connect but
     * read packets differently.
     */
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(NorviNorMod.id("main"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(VERSION::equals)
            .serverAcceptedVersions(VERSION::equals)
            .simpleChannel();

    private ModNetwork() {}

    public static void register() {
        // Discriminators come from this counter in call order, from 0 for the jumpscare packet up
        // to 10 for the overheard packet. Inserting or reordering an entry shifts every later id,
        // so client and server must run the same sequence.
        int id = 0;
        // Each handler is attached with consumerMainThread, and every handler shown here also
        // enqueues its own work and marks the packet handled.
        CHANNEL.messageBuilder(S2CJumpscarePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CJumpscarePacket::encode).decoder(S2CJumpscarePacket::decode)
                .consumerMainThread(S2CJumpscarePacket::handle).add();
        CHANNEL.messageBuilder(S2CAtmospherePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CAtmospherePacket::encode).decoder(S2CAtmospherePacket::decode)
                .consumerMainThread(S2CAtmospherePacket::handle).add();
        CHANNEL.messageBuilder(S2COpenGatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COpenGatePacket::encode).decoder(S2COpenGatePacket::decode)
                .consumerMainThread(S2COpenGatePacket::handle).add();
        CHANNEL.messageBuilder(C2SGateAckPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SGateAckPacket::encode).decoder(C2SGateAckPacket::decode)
                .consumerMainThread(C2SGateAckPacket::handle).add();
        CHANNEL.messageBuilder(S2CScreenFxPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CScreenFxPacket::encode).decoder(S2CScreenFxPacket::decode)
                .consumerMainThread(S2CScreenFxPacket::handle).add();
        CHANNEL.messageBuilder(S2CSpeakPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CSpeakPacket::encode).decoder(S2CSpeakPacket::decode)
                .consumerMainThread(S2CSpeakPacket::handle).add();
        CHANNEL.messageBuilder(S2COpenNotebookPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COpenNotebookPacket::encode).decoder(S2COpenNotebookPacket::decode)
                .consumerMainThread(S2COpenNotebookPacket::handle).add();
        CHANNEL.messageBuilder(C2SSpeechPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSpeechPacket::encode).decoder(C2SSpeechPacket::decode)
                .consumerMainThread(C2SSpeechPacket::handle).add();
        CHANNEL.messageBuilder(S2CEyeThrowPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CEyeThrowPacket::encode).decoder(S2CEyeThrowPacket::decode)
                .consumerMainThread(S2CEyeThrowPacket::handle).add();
        CHANNEL.messageBuilder(S2CEndingPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CEndingPacket::encode).decoder(S2CEndingPacket::decode)
                .consumerMainThread(S2CEndingPacket::handle).add();
        CHANNEL.messageBuilder(C2SOverheardPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SOverheardPacket::encode).decoder(C2SOverheardPacket::decode)
                .consumerMainThread(C2SOverheardPacket::handle).add();
    }

    /**
     * Sends to the given player's connection alone.
     */
    public static void toPlayer(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * Sends to every connected player.
     */
    public static void toAll(Object message) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), message);
    }

    /**
     * Used from the client: the message goes over the client's connection to the server.
     */
    public static void toServer(Object message) {
        CHANNEL.sendToServer(message);
    }
}
