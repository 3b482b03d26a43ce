/*
 * Offers a choice between a normal game and a timed speedrun. The normal button disarms the
 * Speedrun timer and the speedrun button arms it. Each button then closes the screen, and closing
 * always leaves the client with no screen open.
 */
package com.norvinor.mod.client.gui;

import com.norvinor.mod.client.Speedrun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lets the player choose between a normal game and a timed speedrun. */
public class SpeedrunChoiceScreen extends Screen {

    public SpeedrunChoiceScreen() {
        super(Component.m_237115_("gui.norvinor.speedrun.title"));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // The buttons sit 10 units below centre, under the title at -40 and the body text at -18.
        int cy = this.f_96544_ / 2 + 10;
        // The two 150-wide buttons leave a 10-unit gap between cx - 5 and cx + 5.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.norvinor.speedrun.normal"),
                b -> {
                    Speedrun.disarm();
                    m_7379_();
                }).m_252987_(cx - 155, cy, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.norvinor.speedrun.run"),
                b -> {
                    Speedrun.arm();
                    m_7379_();
                }).m_252987_(cx + 5, cy, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int cx = this.f_96543_ / 2;
        g.m_280653_(this.f_96547_, this.f_96539_, cx, this.f_96544_ / 2 - 40, 0x6E9EF0);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.norvinor.speedrun.body"),
                cx, this.f_96544_ / 2 - 18, 0xC8C8C8);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() { return false; }

    @Override
    public void m_7379_() {
        // Sets the client's screen to null instead of returning to an earlier screen, so either
        // choice drops straight back into the game.
        Minecraft.m_91087_().m_91152_(null);
    }
}
