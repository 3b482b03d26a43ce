// Plain stand-in for Minecraft's DamageType, written from the mod's calls; not the real class.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
