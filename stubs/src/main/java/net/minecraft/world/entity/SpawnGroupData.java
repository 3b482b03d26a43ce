// Plain stand-in for Minecraft's SpawnGroupData, written from the mod's calls; not the real class.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
