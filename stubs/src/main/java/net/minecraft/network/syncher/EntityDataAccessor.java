// Plain stand-in for Minecraft's EntityDataAccessor, written from the mod's calls; not the real class.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
