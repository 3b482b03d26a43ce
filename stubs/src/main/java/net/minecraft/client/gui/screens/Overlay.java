// Plain stand-in for Minecraft's Overlay, written from the mod's calls; not the real class.
// Something drawn over everything, in or out of a world (the loading overlay).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
    /** Whether the game pauses while it shows. */
    public boolean m_7859_() {
        return true;
    }
}
