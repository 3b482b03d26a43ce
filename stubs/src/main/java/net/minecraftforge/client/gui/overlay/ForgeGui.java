// Plain stand-in for Forge's ForgeGui, written from the mod's calls; not the real class.
package net.minecraftforge.client.gui.overlay;

/** The HUD that draws the registered overlays; handed to each overlay. */
public class ForgeGui {
}
