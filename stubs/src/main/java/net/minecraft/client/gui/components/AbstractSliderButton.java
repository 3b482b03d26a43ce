// Plain stand-in for Minecraft's AbstractSliderButton, written from the mod's calls; not the real class.
// The value runs from 0 to 1; a click or drag sets it from the mouse position, arrow keys step it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    private void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    private void setFromMouse(double mouseX) {
        setValue((mouseX - (m_252754_() + 4)) / (width - 8));
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        setFromMouse(mouseX);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!f_93623_ || !m_7972_(button)) return false;
        setFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key != 262 && key != 263) return false;
        setValue(f_93577_ + (key == 263 ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    /**
     * Draws nothing; Minecraft's slider draws its track, handle and message.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.add(m_6035_());
    }
}
