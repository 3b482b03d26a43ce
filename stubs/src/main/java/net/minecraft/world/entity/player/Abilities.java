// Plain stand-in for Minecraft's Abilities, written from the mod's calls; not the real class.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35936_;
    public boolean f_35937_;
}
