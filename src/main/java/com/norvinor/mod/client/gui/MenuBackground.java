package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * The menu backdrop. Reads from
 * {@code assets/norvinor/textures/gui/menu_backdrop.png}.
 */
public final class MenuBackground {
    private MenuBackground() {}

    public static final ResourceLocation BACKDROP = NorviNorMod.id("textures/gui/menu_backdrop.png");

    public static final int WIDTH = 1024;
    public static final int HEIGHT = 576;

    /**
     * Draws the backdrop across the whole screen.
     *
     * @param alpha 0 is the full picture, 1 reduces it to black.
     */
    public static void draw(GuiGraphics g, int width, int height, float alpha) {
        // Stretches the whole 1024×576 texture to the screen without keeping its aspect ratio.
        g.m_280411_(BACKDROP, 0, 0, width, height, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);

        if (alpha > 0f) {
            // Clamped to 1 at the top, and zero or negative draws no overlay. For example, 0.5
            // gives 127, which is 0x7F000000.
            int a = (int) (Math.min(1f, alpha) * 255);
            g.m_280509_(0, 0, width, height, a << 24);
        }
    }
}
