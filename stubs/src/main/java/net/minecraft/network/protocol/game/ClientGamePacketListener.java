// Plain stand-in for Minecraft's ClientGamePacketListener, written from the mod's calls; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
