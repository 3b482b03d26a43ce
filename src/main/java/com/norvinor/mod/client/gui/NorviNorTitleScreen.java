/*
 * Draws the title screen in layers: a dark gradient and backdrop, a fixed-seed rain of lapis
 * icons, a pulsing logo, then the inherited widgets on top, without calling the parent's drawing.
 * time accumulates the client's per-frame value and drives both rain and pulse. Menu music starts
 * on the first draw and is stopped, with its flag reset, when the screen is removed.
 */
package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.registry.ModSounds;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * The title screen: the backdrop, the lapis rain and the logo.
 */
public class NorviNorTitleScreen extends TitleScreen {
    private static final ResourceLocation LOGO = NorviNorMod.id("textures/gui/la_peace_logo.png");
    private static final ResourceLocation LAPIS = NorviNorMod.id("textures/gui/lapis_icon.png");

    private static final int DROP_COUNT = 34;
    private static final long RAIN_SEED = 20240830L;

    /** One falling block. x is a fraction of the screen width. */
    private record Drop(float x, float y, float speed, int size, float alpha,
                        float sway, float swaySpeed, float phase) {}

    private Drop[] drops;
    private float time;
    private boolean musicStarted;

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        time += mc.m_91297_();

        if (!musicStarted) {
            musicStarted = true;
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119745_(ModSounds.MUSIC_MENU.get()));
        }

        drawBackdrop(gg);
        drawLapisRain(gg);
        drawLogo(gg);

        for (Renderable r : f_169369_) {
            r.m_88315_(gg, mouseX, mouseY, partial);
        }
    }

    private void drawBackdrop(GuiGraphics gg) {
        // The dark behind it shows through any empty space.
        gg.m_280024_(0, 0, f_96543_, f_96544_, 0xFF120A04, 0xFF2A1608);
        // With alpha 0 the backdrop is drawn at full strength with no black overlay; the bottom
        // 120 pixels then fade to about three-quarters black.
        MenuBackground.draw(gg, f_96543_, f_96544_, 0f);

        // Darken the bottom of the screen.
        gg.m_280024_(0, f_96544_ - 120, f_96543_, f_96544_, 0x00000000, 0xC0000000);
    }

    private void drawLapisRain(GuiGraphics gg) {
        if (drops == null) seedRain();

        for (Drop d : drops) {
            // Falls from above the screen and wraps around when it leaves the bottom.
            float span = f_96544_ + d.size * 2f;
            // Example: height 240 and size 12 give a span of 264; y 100, speed 0.2 and time 2000
            // sum to 500, 500 % 264 = 236, minus 12 gives 224. Starting size pixels above the top
            // lets each icon enter and leave whole.
            float y = ((d.y + time * d.speed) % span) - d.size;
            float x = d.x * f_96543_ + Mth.m_14031_(time * d.swaySpeed + d.phase) * d.sway;

            // Each drop is translated on its own pushed pose and popped after, so its offset never
            // carries into the next drop.
            gg.m_280168_().m_85836_();
            gg.m_280168_().m_252880_(x, y, 0);
            gg.m_280246_(1f, 1f, 1f, d.alpha);
            gg.m_280411_(LAPIS, 0, 0, d.size, d.size, 0, 0, 16, 16, 16, 16);
            gg.m_280168_().m_85849_();
        }
        // Resets the colour multiplier so the logo and widgets are not drawn with the last drop's
        // alpha.
        gg.m_280246_(1f, 1f, 1f, 1f);
    }

    private void seedRain() {
        // The fixed seed gives the same pattern each time; speed runs 0.13 to 0.27, size 11 to 18
        // pixels, alpha 0.28 to 0.66, sway 4 to 12 pixels.
        Random rng = new Random(RAIN_SEED);
        drops = new Drop[DROP_COUNT];
        for (int i = 0; i < DROP_COUNT; i++) {
            drops[i] = new Drop(
                    rng.nextFloat(),
                    rng.nextFloat() * f_96544_,
                    0.13f + rng.nextFloat() * 0.14f,
                    11 + rng.nextInt(8),
                    0.28f + rng.nextFloat() * 0.38f,
                    4f + rng.nextFloat() * 8f,
                    0.01f + rng.nextFloat() * 0.014f,
                    rng.nextFloat() * 6.2831855f);
        }
    }

    private void drawLogo(GuiGraphics gg) {
        // Slow pulse on the logo's red and green.
        float pulse = 0.75f + 0.25f * Mth.m_14031_(time * 0.03f);
        gg.m_280246_(pulse, pulse, 1f, 1f);
        gg.m_280163_(LOGO, f_96543_ / 2 - 88, 10, 0, 0, 176, 44, 176, 44);
        gg.m_280246_(1f, 1f, 1f, 1f);
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        musicStarted = false;
        Minecraft.m_91087_().m_91106_().m_120386_(ModSounds.MUSIC_MENU.get().m_11660_(),
                SoundSource.MUSIC);
    }
}
