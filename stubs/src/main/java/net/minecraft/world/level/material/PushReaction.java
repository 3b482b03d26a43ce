// Plain stand-in for Minecraft's PushReaction, written from the mod's calls; not the real class.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
