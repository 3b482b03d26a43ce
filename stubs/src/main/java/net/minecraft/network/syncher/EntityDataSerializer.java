// Plain stand-in for Minecraft's EntityDataSerializer, written from the mod's calls; not the real class.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
