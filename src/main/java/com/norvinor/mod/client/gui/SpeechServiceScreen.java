package com.norvinor.mod.client.gui;

import com.norvinor.mod.ai.HttpClients;
import com.norvinor.mod.ai.Provider;
import com.norvinor.mod.config.NorviNorConfig;
import com.mojang.blaze3d.platform.Window;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * "Speech Service" in the menu. This screen scales itself up to a whole or
 * half scale that fits the window, independently of the GUI scale.
 *
 * <p>
 * It controls speech in one of three modes:
 * <ul>
 * <li><b>follow</b> -- the speech services of the provider behind the AI endpoint
 * <li><b>local</b> -- services running on your own machine
 * <li><b>custom</b> -- whatever you type yourself
 * </ul>
 */
public class SpeechServiceScreen extends Screen {

    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 226;

    /** Largest scale the panel is drawn at. */
    private static final double TARGET_SCALE = 2.0;

    private static final String LOCAL_SPEAK = "http://localhost:8000/v1/audio/speech";
    private static final String LOCAL_SPEAK_MODEL = "tts-1";
    private static final String LOCAL_HEAR = "http://localhost:8000/v1/audio/transcriptions";
    private static final String LOCAL_HEAR_MODEL = "whisper-1";

    private final Screen parent;

    /** follow | local | custom */
    private String mode;

    /** Factor between the game's GUI scale and this screen's own scale. */
    private float drawScale = 1.0F;

    public SpeechServiceScreen(Screen parent) {
        super(Component.m_237115_("gui.norvinor.speech.title"));
        this.parent = parent;
    }

    /**
     * Picks the largest whole or half scale (at most {@link #TARGET_SCALE}) at which the panel
     * fits, and re-expresses {@link #f_96543_} and {@link #f_96544_} in it; the mouse is divided
     * by the same factor, so drawing and hit testing agree.
     */
    private void fitToScreen() {
        Window window = f_96541_.m_91268_();
        double guiWidth = window.m_85441_();
        double guiHeight = window.m_85442_();
        // The panel plus an 8 px margin on each side; a 1920×1080 window gives min(5.71, 4.46) =
        // 4.46.
        double raw = Math.min(guiWidth / (PANEL_WIDTH + 16), guiHeight / (PANEL_HEIGHT + 16));

        // Rounds down to a half step and clamps to 1..2, so 4.46 becomes 2.0 and 1.3 becomes 1.0.
        // When raw is below 1 the result still stays at 1.
        double scale = Math.max(1.0, Math.min(TARGET_SCALE, Math.floor(raw * 2.0) / 2.0));
        // Relative to the game's own scale: a scale of 2.0 at a GUI scale of 3 gives 0.667.
        drawScale = (float) (scale / window.m_85449_());

        // The layout now uses these units: 1920×1080 at a scale of 2.0 is laid out as 960×540.
        f_96543_ = (int) Math.ceil(guiWidth / scale);
        f_96544_ = (int) Math.ceil(guiHeight / scale);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Mouse positions are divided by drawScale so hit tests match the layout built by
        // fitToScreen.
        return super.m_6375_(mouseX / drawScale, mouseY / drawScale, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return super.m_6348_(mouseX / drawScale, mouseY / drawScale, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drag deltas are distances in the same space, so they are rescaled too.
        return super.m_7979_(mouseX / drawScale, mouseY / drawScale, button, deltaX / drawScale, deltaY / drawScale);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollAmount) {
        // Only the position is rescaled; the scroll amount is not a distance.
        return super.m_6050_(mouseX / drawScale, mouseY / drawScale, scrollAmount);
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        super.m_94757_(mouseX / drawScale, mouseY / drawScale);
    }

    @Override
    protected void m_7856_() {
        // Must run first, because the layout below reads the rewritten f_96543_ and f_96544_.
        fitToScreen();
        // Loaded from config only once, so rebuilding the layout keeps a mode that was chosen but
        // not yet saved.
        if (mode == null) mode = mode();
        int left = (f_96543_ - PANEL_WIDTH) / 2;
        int top = (f_96544_ - PANEL_HEIGHT) / 2;

        int pad = 20;
        int field = PANEL_WIDTH - pad * 2;
        int x = left + pad;
        int y = top + 32;

        // mode button
        modeButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> cycleMode())
                .m_252987_(x, y, field, 18).m_253136_());
        y += 26;

        // voice service
        speakAddress = field(x, y, field, 200, NorviNorConfig.C.ttsEndpoint.get(), "gui.norvinor.speech.speak_address");
        y += 22;
        speakModel = field(x, y, field, 80, NorviNorConfig.C.ttsModel.get(), "gui.norvinor.speech.speak_model");
        y += 26;

        // hearing service
        hearAddress = field(x, y, field, 200, NorviNorConfig.C.sttEndpoint.get(), "gui.norvinor.speech.hear_address");
        y += 22;
        hearModel = field(x, y, field, 80, NorviNorConfig.C.sttModel.get(), "gui.norvinor.speech.hear_model");
        y += 30;

        m_142416_(Button.m_253074_(Component.m_237115_("gui.norvinor.settings.save"),
                        b -> saveAndClose())
                .m_252987_(x, y, field / 2 - 2, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.norvinor.speech.back"),
                        b -> m_7379_())
                .m_252987_(x + field / 2 + 2, y, field / 2 - 2, 20).m_253136_());

        // Needs modeButton, so it comes after the button is added.
        refresh();
    }

    private EditBox field(int x, int y, int width, int max, String value, String hint) {
        EditBox box = new EditBox(f_96547_, x, y, width, 18, Component.m_237115_(hint));
        box.m_94199_(max);
        box.m_94144_(value);
        box.m_257771_(Component.m_237115_(hint).m_130940_(ChatFormatting.DARK_GRAY));
        m_142416_(box);
        return box;
    }

    /** follow | local | custom -- what the config last remembered. */
    public static String mode() {
        // Lower-cased with Locale.ROOT; any value other than local or custom means follow.
        String service = NorviNorConfig.C.speechService.get().toLowerCase(Locale.ROOT);
        return switch (service) {
            case "local", "custom" -> service;
            default -> "follow";
        };
    }

    private Button modeButton;
    private EditBox speakAddress, speakModel, hearAddress, hearModel;

    private void cycleMode() {
        // Cycles follow, local, custom; any other value starts again at follow.
        mode = switch (mode) {
            case "follow" -> "local";
            case "local" -> "custom";
            default -> "follow";
        };

        // Local overwrites all four boxes with fixed localhost values.
        if (mode.equals("local")) {
            speakAddress.m_94144_(LOCAL_SPEAK);
            speakModel.m_94144_(LOCAL_SPEAK_MODEL);
            hearAddress.m_94144_(LOCAL_HEAR);
            hearModel.m_94144_(LOCAL_HEAR_MODEL);
        } else if (mode.equals("follow")) {
            Provider provider = Provider.detect(NorviNorConfig.C.aiEndpoint.get());
            // Only the parts the provider supports are filled; the others keep their current text.
            if (provider.supportsSpokenReplies()) {
                speakAddress.m_94144_(provider.ttsEndpoint);
                speakModel.m_94144_(provider.ttsModel);
            }
            if (provider.supportsSpeechToText()) {
                hearAddress.m_94144_(provider.sttEndpoint);
                hearModel.m_94144_(provider.sttModel);
            }
        }
        // custom keeps whatever is in the boxes, ready to be edited
        refresh();
    }

    private void refresh() {
        modeButton.m_93666_(Component.m_237115_("gui.norvinor.speech.mode").m_130946_(": ")
                .m_7220_(Component.m_237115_("gui.norvinor.speech.mode." + mode)
                        .m_130940_(mode.equals("follow") ? ChatFormatting.GRAY : ChatFormatting.AQUA)));
    }

    private void saveAndClose() {
        write();
        boolean changed = !NorviNorConfig.C.ttsEndpoint.get().equals(speakAddress.m_94155_().strip())
                || !NorviNorConfig.C.ttsModel.get().equals(speakModel.m_94155_().strip())
                || !NorviNorConfig.C.sttEndpoint.get().equals(hearAddress.m_94155_().strip())
                || !NorviNorConfig.C.sttModel.get().equals(hearModel.m_94155_().strip());
        if (changed) write();
        HttpClients.invalidate();
        m_7379_();
    }

    private void write() {
        NorviNorConfig.C.speechService.set(mode);
        // Values are stored with surrounding whitespace stripped.
        NorviNorConfig.C.ttsEndpoint.set(speakAddress.m_94155_().strip());
        NorviNorConfig.C.ttsModel.set(speakModel.m_94155_().strip());
        NorviNorConfig.C.sttEndpoint.set(hearAddress.m_94155_().strip());
        NorviNorConfig.C.sttModel.set(hearModel.m_94155_().strip());
        NorviNorConfig.SPEC.save();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // draw everything at this screen's own scale
        g.m_280168_().m_85836_();
        // Scales before drawing; the mouse is divided the same way as in the input handlers.
        g.m_280168_().m_85841_(drawScale, drawScale, 1.0f);
        renderScaled(g, (int) (mouseX / drawScale), (int) (mouseY / drawScale), partialTick);
        // Pops the pose pushed above so that drawing after this screen is not scaled.
        g.m_280168_().m_85849_();
    }

    private void renderScaled(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int left = (f_96543_ - PANEL_WIDTH) / 2;
        int top = (f_96544_ - PANEL_HEIGHT) / 2;

        g.m_280509_(left - 2, top - 2, left + PANEL_WIDTH + 2, top + PANEL_HEIGHT + 2, 0xFF1B2A6B);
        g.m_280024_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF0A1030, 0xFF060818);

        g.m_280653_(f_96547_, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD),
                f_96543_ / 2, top + 10, 0x9FC4FF);

        // The note starts 34 px above the panel bottom, below the save row that ends at top + 178;
        // lines wrap to 290 px and step 10 px.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // a note explaining the current mode
        int bottom = top + PANEL_HEIGHT - 34;
        for (FormattedCharSequence note : f_96547_.m_92923_(Component.m_237115_(
                "gui.norvinor.speech.note." + mode), PANEL_WIDTH - 30)) {
            g.m_280364_(f_96547_, note, f_96543_ / 2, bottom, 0x9AA8C8);
            bottom += 10;
        }
    }

    @Override
    public void m_7379_() {
        // Returns to the screen that opened this one.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() { return false; }
}
