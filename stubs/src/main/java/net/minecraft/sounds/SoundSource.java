// Plain stand-in for Minecraft's SoundSource, written from the mod's calls; not the real class.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
