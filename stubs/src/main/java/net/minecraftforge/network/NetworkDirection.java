// Plain stand-in for Forge's NetworkDirection, written from the mod's calls; not the real class.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
