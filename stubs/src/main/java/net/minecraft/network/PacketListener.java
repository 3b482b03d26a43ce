// Plain stand-in for Minecraft's PacketListener, written from the mod's calls; not the real class.
package net.minecraft.network;

public interface PacketListener {
}
