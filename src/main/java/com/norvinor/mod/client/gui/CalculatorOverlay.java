/*
 * Draws a small top-left panel with the stronghold coordinates from LapisCalculator and the
 * player's flat distance to them, or the calculator's problem text when it has no result. A static
 * flag, flipped by toggle or forced on by show, gates drawing; the panel also stays hidden with no
 * player, when an options flag is set, or outside the heaven dimension.
 */
package com.norvinor.mod.client.gui;

import com.norvinor.mod.client.LapisCalculator;
import com.norvinor.mod.worldgen.NorviNorDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/* 
 * Shows where the stronghold is while the Lapis Calculator overlay is toggled on.
 * A small panel in the top left corner of the screen.
 */
public class CalculatorOverlay implements IGuiOverlay {

    /**
     * Static, so every instance shares it; it starts false, so the panel is hidden until toggled.
     */
    private static boolean on;

    
    public static void toggle () {
        on = !on;
    }

    
    public static void show () {
        on = true;
    }

    
    public static boolean visible () {
        return on;
    }

    
    @Override
    public void render (ForgeGui gui, GuiGraphics g, float partial, int sw, int sh) {
        if (!on) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_ ();
        if (mc.f_91074_ == null || mc.f_91066_.f_92063_) {
            return;
        }
        // only drawn in heaven
        if (mc.f_91074_.m_9236_ ().m_46472_ () != NorviNorDimensions.HEAVEN) {
            return;
        }

        int[] xz = LapisCalculator.result ();
        int x = 6;
        int y = 6;
        int w = 150;
        // The extra 12 pixels with a result make room for the coordinate row.
        int h = xz == null ? 46 : 58;

        g.m_280509_ (x, y, x + w, y + h, 0xC0000B24);
        g.m_280509_ (x, y, x + w, y + 1, 0xFF3B79EE);
        g.m_280056_ (mc.f_91062_, "LA PEACE CALCULATOR", x + 6, y + 7, 0x6E9EF0, false);

        if (xz != null) {
            g.m_280056_ (mc.f_91062_, "Stronghold",                            x + 6, y + 20, 0xFFFFFF, false);
            g.m_280056_ (mc.f_91062_, xz[0] + ", " + xz[1], x + 6, y + 32, 0x9AC0FA, false);

            // Uses X and Z only, ignoring height: a result of 300, 400 with the player at 0, 0
            // gives 500, shown as "500m".
            double distance = Math.hypot (
                    xz[0] - mc.f_91074_.m_20185_ (),
                    xz[1] - mc.f_91074_.m_20189_ ());
            String away = Math.round (distance) + "m";
            // Right-aligns the distance by subtracting its text width from the panel's inner right
            // edge, 6 pixels in.
            g.m_280056_ (mc.f_91062_, away,
                x + w - 6 - mc.f_91062_.m_92895_ (away), y + 32, 0x639BF6, false);

            g.m_280056_ (mc.f_91062_, "Press F3 + C", x + 6, y + h - 12, 0x6E7FA0, false);
        } else {
            g.m_280056_ (mc.f_91062_, LapisCalculator.problem (), x + 6, y + 21, 0xC8C8C8, false);
            g.m_280056_ (mc.f_91062_, "Press F3 + C", x + 6, y + h - 12, 0x6E7FA0, false);
        }
    }

}
