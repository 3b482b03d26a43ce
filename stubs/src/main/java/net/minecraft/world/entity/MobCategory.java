// Plain stand-in for Minecraft's MobCategory, written from the mod's calls; not the real class.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC
}
