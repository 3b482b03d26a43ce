// Plain stand-in for Minecraft's Difficulty, written from the mod's calls; not the real class.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
