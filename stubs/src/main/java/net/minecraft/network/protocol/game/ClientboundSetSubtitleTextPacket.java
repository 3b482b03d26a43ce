// Plain stand-in for Minecraft's ClientboundSetSubtitleTextPacket, written from the mod's calls; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) {
        this.text = text;
    }

    public Component getText() {
        return text;
    }
}
