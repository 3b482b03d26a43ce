// Plain stand-in for Minecraft's ClientboundSetTitleTextPacket, written from the mod's calls; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) {
        this.text = text;
    }

    public Component getText() {
        return text;
    }
}
