/*
 * Shows a full-screen panel with a subscribe button and an enter button, and the enter button is
 * enabled only after a timed sequence finishes. The first subscribe click sets acknowledged and
 * starts three stages in order: a dwell of DWELL_TICKS steps, a fixed CHECK_TICKS pause, then a
 * countdown whose length comes from NorviNorConfig. The tick method m_86600_ advances whichever
 * stage is active and enables the enter button once waiting() turns false. The render method
 * m_88315_ picks its status text and progress bar from the same counters. Entering calls
 * GateMemory.remember(), sends C2SGateAckPacket when a connection object exists, and then calls
 * m_7379_.
 */
package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.GateMemory;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.network.C2SGateAckPacket;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class YouTubeGateScreen extends Screen {

    private static final ResourceLocation BACKGROUND = NorviNorMod.id("textures/gui/gate_background.png");
    private static final ResourceLocation LOGO = NorviNorMod.id("textures/gui/la_peace_logo.png");
    /**
     * The buttons are placed from the panel's bottom edge: with a height of 206, the subscribe
     * button sits at top+148 and the enter button at top+176.
     */
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 206;

    /**
     * The url is handed to Util's platform call on every subscribe click that reaches the end of
     * onSubscribeClicked, not only the first one.
     */
    private final String url;
    /**
     * A tick counter stored as a float and never reset. It drives tip rotation, the status dots,
     * the shimmer band and the background scroll.
     */
    private float time;
    /**
     * Nothing in this class sets this flag back to false, so the stages run only once per screen
     * instance.
     */
    private boolean acknowledged;
    private Button enterButton;
    private Button subscribeButton;

    // After subscribing: forced dwell (can't skip), then a "verify" check, then countdown.
    private int countdownTicks;
    private int tipIndex;

    /**
     * Counted in dwell steps, not ticks. When unfocused, one step passes per tick, so 400 steps
     * take 400 ticks (20 s). When focused, one step passes every fourth tick, so it takes 1600
     * ticks (80 s).
     */
    private static final int DWELL_TICKS = 400;   // forced wait after the subscribe click
    private static final int CHECK_TICKS = 90;    // 4.5s "checking subscription" pause
    private int dwellTicks;
    private int checkTicks;
    private int awayTicks;
    /**
     * Counts focused ticks for the every-fourth-tick gate. It is never reset, so its remainder
     * carries over between focus changes.
     */
    private int stallTicks;
    private static final int TIP_COUNT = 8;
    /**
     * The tip changes every 100 ticks and cycles through 8 tips; for example, time 850 gives
     * 850/100 = 8.5, 8.5 % 8 = 0.5, which becomes index 0, so key tip.1 is used.
     */
    private static final int TIP_INTERVAL = 100;

    public YouTubeGateScreen(String url) {
        super(Component.m_237115_("gui.norvinor.gate.title"));
        this.url = url;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        subscribeButton = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.norvinor.gate.button").m_130940_(ChatFormatting.BOLD),
                        button -> onSubscribeClicked())
                .m_252987_(centerX - 130, top + PANEL_HEIGHT - 58, 260, 24).m_253136_());
        enterButton = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.norvinor.gate.enter"),
                        button -> enterWorld())
                .m_252987_(centerX - 130, top + PANEL_HEIGHT - 30, 260, 20).m_253136_());
        // Buttons built here take their enabled state from the current flags and counters instead
        // of the builder's defaults.
        refreshButtons();
    }

    private void refreshButtons() {
        if (subscribeButton != null) {
            subscribeButton.f_93623_ = !acknowledged;
        }
        if (enterButton != null) {
            // Enter stays disabled until acknowledged is true and all three stage counters have
            // reached zero.
            enterButton.f_93623_ = acknowledged && !waiting();
        }
    }

    private void onSubscribeClicked() {
        // The stage counters are reset only on the first click, so later calls cannot restart the
        // dwell.
        if (!acknowledged) {
            acknowledged = true;
            dwellTicks = DWELL_TICKS;   // must wait the forced minimum before a countdown can start
            checkTicks = 0;
            countdownTicks = 0;
        }
        refreshButtons();
        // The sound and the url call both need f_96541_, and the flag and button changes above
        // still apply when it is null.
        if (f_96541_ == null) {
            return;
        }
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(ModSounds.VOICE_NORVINOR.get(), 1.0F));
        Util.m_137581_().m_137646_(url);
    }

    private void enterWorld() {
        // Before the first subscribe click this does nothing, so GateMemory is never written
        // without an acknowledgement.
        if (!acknowledged) {
            return;
        }
        GateMemory.remember();
        // Tell the server the gate was passed.
        if (f_96541_ != null && f_96541_.m_91403_() != null) {
            ModNetwork.toServer(new C2SGateAckPacket());
        }
        this.m_7379_();
    }

    @Override
    public void m_86600_() {
        time++;
        // time / TIP_INTERVAL is a float, so the modulo runs before truncation.
        tipIndex = (int) ((time / TIP_INTERVAL) % TIP_COUNT);
        // Only one stage advances per tick, because the dwell and check branches each return
        // early.
        if (dwellTicks > 0) {
            // Dwell runs every tick while the window is unfocused, every fourth tick while focused.
            boolean focused = f_96541_ != null && f_96541_.m_91302_();
            if (!focused) {
                awayTicks++;
            } else {
                stallTicks++;
                // Three of every four focused ticks return here without touching dwellTicks.
                if (stallTicks % 4 != 0) {
                    return;
                }
            }
            dwellTicks--;
            if (dwellTicks == 0) {
                // The dwell hands straight over to the check stage on the tick it reaches zero.
                checkTicks = CHECK_TICKS;   // forced wait served — now verify the subscription
            }
            return;
        }
        if (checkTicks > 0) {
            checkTicks--;
            if (checkTicks == 0) {
                // For example, 5 configured seconds gives 100 ticks. A value of 0 leaves the
                // countdown at zero, so enter unlocks on the following tick.
                countdownTicks = NorviNorConfig.C.entryCountdownSeconds.get() * 20;
                if (f_96541_ != null) {
                    f_96541_.m_91106_().m_120367_(
                            SimpleSoundInstance.m_119752_(ModSounds.VOICE_NORVINOR.get(), 0.7F));
                }
            }
            return;
        }
        if (countdownTicks > 0) {
            countdownTicks--;
        }
        // The inactive-button test makes this run once: refreshButtons enables the button, so the
        // calm sound is not replayed on later ticks.
        if (acknowledged && !waiting() && enterButton != null && !enterButton.f_93623_) {
            refreshButtons();
            if (f_96541_ != null) {
                f_96541_.m_91106_().m_120367_(
                        SimpleSoundInstance.m_119752_(ModSounds.VOICE_NORVINOR_CALM.get(), 1.0F));
            }
        }
    }

    private boolean waiting() {
        // Before acknowledgement this is false even if the counters are zero, so the render shows
        // neither progress nor thanks.
        return acknowledged && (dwellTicks > 0 || checkTicks > 0 || countdownTicks > 0);
    }

    private void renderCountdown(GuiGraphics graphics, int centerX, int y) {
        // The stage is chosen by checking dwellTicks first, then checkTicks, so only one label
        // shows at a time.
        String key = dwellTicks > 0 ? "gui.norvinor.gate.opening"
                : checkTicks > 0 ? "gui.norvinor.gate.checking"
                : "gui.norvinor.gate.loading";
        Component status = Component.m_237115_(key).m_130940_(ChatFormatting.AQUA);
        if (dwellTicks > 0 || checkTicks > 0) {
            // Adds 0 to 3 dots, with one more every 12 ticks, during the two stages that have no
            // measurable progress.
            int dots = (int) ((time / 12) % 4);
            status = status.m_6881_().m_7220_(Component.m_237113_(".".repeat(dots)));
        }
        graphics.m_280653_(this.f_96547_, status, centerX, y, 0x7FFFD4);

        int barWidth = 240;
        int barX = centerX - barWidth / 2;
        int barY = y + 12;
        graphics.m_280509_(barX, barY, barX + barWidth, barY + 4, 0xFF10182F);
        if (countdownTicks > 0) {
            // Math.max keeps the divisor at least 1 when the configured seconds is 0. For example,
            // with max 100 and 25 ticks left, the fill is 240 * 0.75 = 180 px.
            int max = Math.max(1, NorviNorConfig.C.entryCountdownSeconds.get() * 20);
            int filled = (int) (barWidth * (1.0F - countdownTicks / (float) max));
            graphics.m_280509_(barX, barY, barX + filled, barY + 4, 0xFF6FA8FF);
        } else {
            // Shimmering bar while loading starts.
            int bandWidth = barWidth / 5;
            // The band is 48 px wide, and its offset runs from -48 to 239, so it slides in from
            // the left edge and out past the right edge before wrapping.
            int offset = (int) ((time * 2.2F) % (barWidth + bandWidth)) - bandWidth;
            // Clamping left and right keeps the band inside the bar; the right > left test skips
            // it while it is fully outside.
            int left = Math.max(barX, barX + offset);
            int right = Math.min(barX + barWidth, barX + offset + bandWidth);
            if (right > left) {
                graphics.m_280509_(left, barY, right, barY + 4, 0xFF6FA8FF);
            }
        }

        // tipIndex is 0-based, while the translation keys run from tip.1 to tip.8.
        Component tip = Component.m_237115_("gui.norvinor.tip." + (tipIndex + 1));
        int tipY = barY + 10;
        for (FormattedCharSequence line : this.f_96547_.m_92923_(tip, 260)) {
            graphics.m_280364_(this.f_96547_, line, centerX, tipY, 0xB0C0E0);
            tipY += 10;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        float anim = time + partialTick;
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xF0060A1E, 0xF00B1440);
        // The v offset moves 0.15 per tick and wraps at the 256-pixel texture height, which makes
        // the background scroll slowly.
        graphics.m_280163_(BACKGROUND, 0, 0, 0.0F, (anim * 0.15F) % 256.0F, this.f_96543_, this.f_96544_, 256, 256);

        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        // Pulsing border glow.
        float pulse = 0.5F + 0.5F * Mth.m_14031_(anim * 0.05F);
        // The blue channel goes from 140 to 240 and the green channel from 60 to 180 as pulse goes
        // from 0 to 1. Alpha is fixed at 0xFF.
        int glow = (int) (140 + 100 * pulse);
        graphics.m_280509_(left - 2, top - 2, left + PANEL_WIDTH + 2, top + PANEL_HEIGHT + 2, 0xFF000000 | ((int) (60 + 120 * pulse) << 8) | glow);
        graphics.m_280024_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF0A1030, 0xFF060818);

        int centerX = this.f_96543_ / 2;
        graphics.m_280163_(LOGO, centerX - 88, top + 6, 0.0F, 0.0F, 176, 44, 176, 44);

        // The body text starts below the logo, which covers top+6 to top+50.
        int y = top + 66;
        for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237115_("gui.norvinor.gate.body"), 276)) {
            graphics.m_280364_(this.f_96547_, line, centerX, y, 0xC8D4F0);
            y += 11;
        }

        if (waiting()) {
            renderCountdown(graphics, centerX, y + 4);
        } else if (acknowledged) {
            graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.norvinor.gate.thanks").m_130940_(ChatFormatting.AQUA), centerX, y + 4, 0x7FFFD4);
        }

        // Calling super last draws the buttons on top of the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
