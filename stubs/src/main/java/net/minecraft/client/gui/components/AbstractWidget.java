// Plain stand-in for Minecraft's AbstractWidget, written from the mod's calls; not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    protected boolean isHovered;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void m_168797_(NarrationElementOutput output);

    protected void m_168802_(NarrationElementOutput output) {
        output.add(message);
    }

    /** A left click inside an active, visible widget presses it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && m_7972_(button) && m_5953_(mouseX, mouseY)) {
            // Minecraft plays the button click sound here before m_5716_; this stub plays none.
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void m_5716_(double mouseX, double mouseY) {}

    protected boolean m_7972_(int button) {
        return button == 0;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean m_198029_() {
        return isHovered || focused;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void m_252865_(int x) {
        this.x = x;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public int m_5711_() {
        return width;
    }

    public int m_93694_() {
        return height;
    }

    public void m_93674_(int width) {
        this.width = width;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }
}
