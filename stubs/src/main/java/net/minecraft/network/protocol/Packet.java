// Plain stand-in for Minecraft's Packet, written from the mod's calls; not the real class.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
