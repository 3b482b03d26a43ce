package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.voice.SpeechToText;
import com.norvinor.mod.client.voice.VoiceKeybind;
import com.norvinor.mod.config.NorviNorConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Voice indicator anchored on the left-middle of the screen.
 *
 * States (in order of priority):
 *   LISTENING    - actively recording. Pulsing mic + live volume bar.
 *   NO_MIC       - talk key held but not recording.
 *   TRANSCRIBING - waiting on the transcription. "Sending..." indicator.
 *   FADING       - faint mic that fades out after the key is released.
 */
public class VoiceOverlay implements IGuiOverlay {
    private static final ResourceLocation MIC = NorviNorMod.id("textures/gui/mic.png");

    /** Edge length the sprite is drawn at on screen (one 32x32 cell of mic.png). */
    private static final int ICON = 32;
    /** Total sheet dimensions -- two 32x32 cells side by side. */
    private static final int SHEET_W = 64;
    private static final int SHEET_H = 32;

    /** Frames the faded mic stays visible after the key is released or recording stops. */
    private static final int HINT_TICKS = 60;
    private int hintTimer = 0;

    /** Smoothed mic input level (0-1) driving the volume bar/pulse, so it doesn't jitter every frame. */
    private float smoothedLevel = 0;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int sw, int sh) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        if (!NorviNorConfig.C.sttEnabled.get()) return;

        boolean held = VoiceKeybind.TALK.m_90857_() && mc.f_91080_ == null;
        boolean recording = SpeechToText.isRecording();
        boolean transcribing = SpeechToText.isTranscribing();

        // The fade counts render calls, not game ticks, and restarts at full while the key is held
        // or recording runs, so it starts counting down only after both stop.
        if (!recording && !held) {
            if (hintTimer > 0) {
                hintTimer--;
            }
        } else {
            hintTimer = HINT_TICKS;
        }

        /* Nothing happening and the fade has run out -- keep the HUD clean. */
        if (!recording && !transcribing && !held && hintTimer <= 0) return;

        /* Left-middle: vertically centered on the screen. */
        int x = 12;
        // Centres the 32 px icon on the screen's midline, e.g. sh = 240 gives y = 104.
        int y = sh / 2 - (ICON / 2);

        float time = mc.f_91074_.f_19797_ + partialTick;

        // The order sets priority: recording beats a held key, and a held key hides the
        // transcribing state.
        if (recording) {
            renderRecording(g, mc, x, y, time);
        } else if (held) {
            // Key held but not recording: show the no-mic state
            blitMic(g, x, y, 1, 1f, 0.4f, 0.4f, 1f);
            g.m_280614_(mc.f_91062_,
                    Component.m_237115_("gui.norvinor.voice.overlay_nomic")
                            .m_130940_(ChatFormatting.RED),
                    x + ICON + 8, y + 16 - 4, 0xFFFFFF, true);
        } else if (transcribing) {
            renderTranscribing(g, mc, x, y, time);
        } else {
            renderFading(g, x, y);
        }
    }

    /** Pulsing red mic + animated volume bar. */
    private void renderRecording(GuiGraphics g, Minecraft mc, int x, int y, float time) {
        /* Smooth toward the live level so the bar doesn't jitter every frame. */
        smoothedLevel += (SpeechToText.level() - smoothedLevel) * 0.25f;

        /* Gentle pulse so it's clearly "on" the whole time. */
        float pulse = 0.75f + 0.25f * Mth.m_14031_(time * 0.3f);

        /* Soft red glow that swells slightly with your voice volume. */
        int glow = (int) (4 + smoothedLevel * 10);
        // A square centred on the icon, 2 * glow + 4 px wide: 12 px at glow 4.
        g.m_280509_(x - glow + ICON / 2 - 2, y - glow + ICON / 2 - 2, x + glow + ICON / 2 + 2, y + glow + ICON / 2 + 2,
                ((int) (70 * pulse) << 24) | 0xFF3040);

        blitMic(g, x, y, 0, 1f, 0.25f, 0.25f, 1f);

        /* Volume bar under the mic. */
        int barW = 32;
        int filled = (int) (barW * smoothedLevel);
        int barY = y + ICON + 3;
        g.m_280509_(x, barY, x + barW, barY + 3, 0xAA101010);
        g.m_280509_(x, barY, x + filled, barY + 3, 0xFFFF4040);

        g.m_280614_(mc.f_91062_,
                Component.m_237115_("gui.norvinor.voice.overlay_listening")
                        .m_130940_(ChatFormatting.RED),
                x + ICON + 8, y + 16 - 4, 0xFFFFFF, true);
    }

    /** Gold mic + animated "Sending..." text while the transcription is pending. */
    private void renderTranscribing(GuiGraphics g, Minecraft mc, int x, int y, float time) {
        blitMic(g, x, y, 0, 1f, 0.75f, 0.2f, 0.9f);
        // Cycles through 0 to 3 dots, advancing once every 5 units of time.
        int dots = ((int) (time / 5) % 4);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dots; i++) sb.append('.');
        g.m_280614_(mc.f_91062_,
                Component.m_237115_("gui.norvinor.voice.overlay_sending")
                        .m_6881_().m_130946_(sb.toString())
                        .m_130940_(ChatFormatting.GOLD),
                x + ICON + 8, y + 16 - 4, 0xFFFFFF, true);
    }

    /** Grey mic fading out as the hint timer runs down. */
    private void renderFading(GuiGraphics g, int x, int y) {
        // Runs from 1.0 at 60 down to 0, then is capped at 0.7 opacity.
        float alpha = (float) hintTimer / HINT_TICKS;
        blitMic(g, x, y, 0, 0.6f, 0.6f, 0.6f, alpha * 0.7f);
    }

    /**
     * Blit a 32x32 cell of the two-cell mic.png sheet, tinted with the given color.
     */
    private void blitMic(GuiGraphics g, int x, int y, int cell, float r, float gr, float b, float a) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(r, gr, b, a);
        /* blit(tex, x, y, u, v, width, height, textureWidth, textureHeight) */
        g.m_280163_(MIC, x, y, cell * ICON, 0, ICON, ICON, SHEET_W, SHEET_H);
        // The shader colour is global, so it is reset to keep later HUD drawing untinted.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    /** Localized hint naming the talk key. */
    public static Component keyHint() {
        return Component.m_237110_("gui.norvinor.voice.hint", VoiceKeybind.TALK.m_90863_());
    }
}
