// Plain stand-in for Minecraft's GuiGraphics, written from the mod's calls; not the real class.
// Nothing is drawn. It keeps the pose stack and the colour tint, and text calls return where the
// text would end, as the real ones do.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_280182_() {
        return width;
    }

    public int m_280206_() {
        return height;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280246_(float r, float g, float b, float a) {}

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {}

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {}

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {}

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + (shadow ? 1 : 0);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {}

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {}
}
