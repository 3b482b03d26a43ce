// Plain stand-in for Minecraft's TooltipFlag, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
