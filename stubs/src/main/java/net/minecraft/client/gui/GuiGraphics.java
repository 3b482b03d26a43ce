// Plain stand-in for Minecraft's GuiGraphics, written from the mod's calls; not the real class.
// Nothing is drawn. It keeps the pose stack and the colour tint, and text calls return where the
// text would end, as the real ones do. The text and textures drawn are listed, in drawing order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** What was drawn: each text as its string, each texture as its location. */
    public List<String> drawn() {
        return drawn;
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
                          int textureWidth, int textureHeight) {
        drawn.add(texture.toString());
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawn.add(texture.toString());
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(text);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add(text.getString());
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawn.add(text.text());
        return x + (shadow ? 1 : 0);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        drawn.add(text.getString());
    }

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawn.add(text.text());
    }
}
