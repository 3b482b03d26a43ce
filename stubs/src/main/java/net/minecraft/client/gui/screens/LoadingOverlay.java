// Plain stand-in for Minecraft's LoadingOverlay, written from the mod's calls; not the real class.
// Shown while the game loads: it counts the frames it is drawn and, after the last, takes itself
// off and runs what comes next (opening the title screen).
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class LoadingOverlay extends Overlay {
    private final Minecraft minecraft;
    private final int frames;
    private final Runnable onDone;
    private int shown;

    public LoadingOverlay(Minecraft minecraft, int frames, Runnable onDone) {
        this.minecraft = minecraft;
        this.frames = frames;
        this.onDone = onDone;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        shown++;
        if (shown >= frames) {
            minecraft.m_91150_(null);
            onDone.run();
        }
    }
}
