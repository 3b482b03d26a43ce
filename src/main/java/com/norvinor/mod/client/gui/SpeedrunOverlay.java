package com.norvinor.mod.client.gui;

import com.norvinor.mod.client.Speedrun;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The run timer, rendered doubled in size top-centre. White while running, green once
 * finished; hidden together with the HUD.
 */
public class SpeedrunOverlay implements IGuiOverlay {

    private static final float SCALE = 2.0f;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        if (!Speedrun.armed()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a player or while f_92062_ is set, and Speedrun.tick runs only
        // once these checks pass.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        Speedrun.tick();
        String text = Speedrun.elapsed();
        int color = Speedrun.finished() ? 0x63F68A : 0xFFFFFF;   // green once done, else normal white

        int textWidth = mc.f_91062_.m_92895_(text);
        // Centres the doubled width: 50 px of text takes 100, so on a width of 400 x is 150.
        int x = (width - (int) (textWidth * SCALE)) / 2;
        int y = 4;

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Translates before scaling so x and y stay in unscaled units.
        pose.m_252880_(x, y, 0);
        pose.m_85841_(SCALE, SCALE, 1f);
        g.m_280056_(mc.f_91062_, text, 0, 0, color, true);
        pose.m_85849_();
    }
}
