// Plain stand-in for Minecraft's Enemy, written from the mod's calls; not the real interface.
package net.minecraft.world.entity.monster;

/** Marks a hostile mob, whether or not it is a Monster. */
public interface Enemy {
}
