// Plain stand-in for Forge's ModConfig, written from the mod's calls; not the real class.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
