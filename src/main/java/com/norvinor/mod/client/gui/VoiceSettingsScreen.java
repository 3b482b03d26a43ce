/*
 * Builds and runs a settings panel that edits the shared NorviNorConfig values for the AI
 * connection, proxy, speech-to-text and spoken replies. Initialisation sizes the screen through
 * fitToScreen, lays the widgets out top to bottom from the saved values, then calls
 * refreshToggles, which button callbacks also call to rewrite labels from current state. Text
 * fields reach the config only through applySettings, which the save button, the speech test and
 * the speech-service button call before anything that reads those values. Drawing is scaled by
 * drawScale and incoming mouse positions are divided by it, so widgets keep their layout
 * coordinates. The per-tick method drives a microphone level meter, which is stopped before
 * recording, when the panel is left and when the speech-service screen opens.
 */
package com.norvinor.mod.client.gui;

import com.norvinor.mod.ai.HttpClients;
import com.norvinor.mod.ai.Provider;
import com.norvinor.mod.client.voice.SpeechToText;
import com.norvinor.mod.client.voice.VoiceManager;
import com.norvinor.mod.client.voice.VoiceProvider;
import com.norvinor.mod.config.NorviNorConfig;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Settings panel for the AI connection, speech-to-text and spoken replies.
 * Rendered at its own half-step scale, independent of the client GUI scale.
 */
public class VoiceSettingsScreen extends Screen {

    /**
     * Panel size in scaled layout units; fitToScreen adds a 16-unit margin to each when choosing
     * the scale, and renderScaled draws a 2-unit frame just outside it.
     */
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 388;

    /**
     * Screen that m_7379_ switches back to when this panel is left.
     */
    private final Screen parent;

    /**
     * Text fields whose contents reach the config only when applySettings runs, not while typing.
     */
    private EditBox aiEndpoint;
    private EditBox aiModel;
    private EditBox aiKey;

    /**
     * Buttons created in m_7856_ and labelled by the refreshToggles call at its end, then
     * relabelled after each change.
     */
    private Button aiButton;
    private Button thinkingButton;
    private Button sttButton;
    private Button ttsButton;
    private Button micButton;
    private Button speechButton;
    private Button providerButton;
    private Button speechServiceButton;

    /** One connection shared by chat, speech-to-text and spoken replies. */
    private Provider provider;

    /** Microphone-test / speech-test result shown at the bottom of the panel. */
    private Component speechResult;

    /**
     * Starts empty so device labels see no devices until m_7856_ fills the list; when the list is
     * non-empty, deviceIndex stays inside it because it is clamped to 0 on load and advanced
     * modulo the size.
     */
    private List<String> devices = List.of();
    private int deviceIndex;

    private EditBox kaiVoice;
    private EditBox speedVoice;
    private Button proxyButton;
    private Button voiceProviderButton;
    /**
     * testing switches the level meter on; meter is the smoothed input level that renderScaled
     * clamps to 0..1; meterY is the row shared by the bar and the result text; revealKey shows the
     * key as plain text instead of asterisks.
     */
    private boolean testing;
    private float meter;
    private int meterY;
    private boolean revealKey;

    /**
     * The title comes from a translation key and is drawn bold at the top of the panel.
     */
    public VoiceSettingsScreen(final Screen parent) {
        super(Component.m_237115_("gui.norvinor.settings.title"));
        this.parent = parent;
    }

    /**
     * The panel has a fixed size in scaled coordinates. The draw scale is taken
     * from the window's real pixels, in half steps between 1x and
     * {@link #TARGET_SCALE}, so that the panel plus a small margin fits; the
     * screen is then laid out in those scaled coordinates.
     */
    private static final double TARGET_SCALE = 2.0;
    /**
     * Factor applied to the pose when drawing and divided out of each incoming mouse coordinate;
     * it stays 1 until fitToScreen runs.
     */
    private float drawScale = 1.0F;

    /**
     * Picks the largest half step from 1 to 2 at which the panel plus margin fits the window, e.g.
     * 1920x1080 gives fit = min(1920/336, 1080/404) = 2.67, floor(5.35)/2 = 2.5, capped to 2.0;
     * 800x600 gives fit 1.49, which rounds down to 1.0. drawScale is that step divided by the
     * window's m_85449_ value, e.g. 2.0 / 3 = 0.667 when that value is 3.
     */
    private void fitToScreen() {
        final Window window = f_96541_.m_91268_();
        final double width = window.m_85441_();
        final double height = window.m_85442_();
        final double fit = Math.min(width / (PANEL_WIDTH + 16), height / (PANEL_HEIGHT + 16));
        final double scale = Math.max(1.0, Math.min(TARGET_SCALE, Math.floor(fit * 2.0) / 2.0));
        this.drawScale = (float) (scale / window.m_85449_());
        // Screen width and height become the window size in step units, rounded up, e.g. 960x540
        // for a 1920x1080 window at step 2.
        this.f_96543_ = (int) Math.ceil(width / scale);
        this.f_96544_ = (int) Math.ceil(height / scale);
    }

    /* The base Screen hit-testing compares mouse position against widget bounds in
     * unscaled coordinates, so every event must be divided back down before dispatch. */

    @Override
    public boolean m_6375_(final double x, final double y, final int button) {
        // Both coordinates are divided by drawScale, e.g. a click at 300 with drawScale 0.667
        // lands at 450, where the widget was laid out.
        return super.m_6375_(x / drawScale, y / drawScale, button);
    }

    @Override
    public boolean m_6348_(final double x, final double y, final int button) {
        return super.m_6348_(x / drawScale, y / drawScale, button);
    }

    @Override
    public boolean m_7979_(final double x, final double y, final int button, final double dx, final double dy) {
        // Drag deltas are divided too, so dragged distances are measured in layout units like the
        // positions.
        return super.m_7979_(x / drawScale, y / drawScale, button, dx / drawScale, dy / drawScale);
    }

    @Override
    public boolean m_6050_(final double x, final double y, final double amount) {
        // Only the position is divided; the scroll amount passes through unchanged.
        return super.m_6050_(x / drawScale, y / drawScale, amount);
    }

    @Override
    public void m_94757_(final double x, final double y) {
        super.m_94757_(x / drawScale, y / drawScale);
    }

    @Override
    protected void m_7856_() {
        // fitToScreen must run first, because the panel's left and top below are computed from the
        // screen size it sets.
        fitToScreen();
        // The device list is copied into a mutable list; indexOf returns -1 for a missing or
        // unknown configured device, and that is clamped to 0, selecting the first entry.
        devices = new ArrayList<>(SpeechToText.availableDevices());
        final String configured = NorviNorConfig.C.micDevice.get();
        deviceIndex = Math.max(0, devices.indexOf(configured));

        // Widgets stack from top + 34 in 22-unit steps with 18-unit rows; a few sections add 4
        // more units, and 24 units are reserved at meterY before the save button.
        final int left = (f_96543_ - PANEL_WIDTH) / 2;
        final int top = (f_96544_ - PANEL_HEIGHT) / 2;
        final int field = 280;
        final int row = 18;
        final int gap = 22;
        final int x = left + 20;
        int y = top + 34;

        // The provider is derived from the saved endpoint each time the screen initialises, so
        // cycleProvider advances from that result.
        provider = Provider.detect(NorviNorConfig.C.aiEndpoint.get());
        this.proxyButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> cycleProxy())
                .m_252987_(x, y, field, row).m_253136_());
        y += gap;

        this.providerButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> cycleProvider())
                .m_252987_(x, y, field, row).m_253136_());
        y += gap;
        this.voiceProviderButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> cycleVoice())
                .m_252987_(x, y, field, row).m_253136_());
        y += gap;

        this.speechServiceButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> {
            // On-screen values are applied first so the speech-service screen reads them from the
            // config.
            applySettings();
            // This screen's tick stops, so the meter releases the microphone here; the tick starts
            // it again on the way back.
            if (SpeechToText.isMetering()) {
                SpeechToText.stopMeter();
            }
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new SpeechServiceScreen(this));
            }
        }).m_252987_(x, y, field, row).m_253136_());
        y += gap;

        // Toggles write the config immediately, unlike the text fields, then relabel through
        // refreshToggles.
        this.aiButton = m_142416_(Button.m_253074_(Component.m_237119_(),
                b -> { NorviNorConfig.C.aiEnabled.set(!NorviNorConfig.C.aiEnabled.get()); refreshToggles(); })
                .m_252987_(x, y, field - 74, row).m_253136_());
        // Placed to the right of the 206-wide AI toggle: x + 280 - 72 leaves a 2-unit gap between
        // them.
        this.thinkingButton = m_142416_(Button.m_253074_(Component.m_237119_(),
                b -> { NorviNorConfig.C.aiThinking.set(!NorviNorConfig.C.aiThinking.get()); refreshToggles(); })
                .m_252987_(x + field - 72, y, 72, row).m_253136_());
        y += gap;

        this.aiEndpoint = new EditBox(this.f_96547_, x, y, field, row, Component.m_237115_("gui.norvinor.settings.endpoint"));
        // Character limits are 200 for the endpoint, 80 for the model and 256 for the key.
        this.aiEndpoint.m_94199_(200);
        this.aiEndpoint.m_94144_(NorviNorConfig.C.aiEndpoint.get());
        this.aiEndpoint.m_257771_(Component.m_237115_("gui.norvinor.settings.endpoint_hint").m_130940_(ChatFormatting.DARK_GRAY));
        m_142416_(aiEndpoint);
        y += gap;

        this.aiModel = new EditBox(this.f_96547_, x, y, field, row, Component.m_237115_("gui.norvinor.settings.model"));
        this.aiModel.m_94199_(80);
        this.aiModel.m_94144_(NorviNorConfig.C.aiModel.get());
        this.aiModel.m_257771_(Component.m_237115_("gui.norvinor.settings.model_hint").m_130940_(ChatFormatting.DARK_GRAY));
        m_142416_(aiModel);
        y += gap;

        this.aiKey = new EditBox(this.f_96547_, x, y, field, row, Component.m_237115_("gui.norvinor.settings.key"));
        this.aiKey.m_94199_(256);
        this.aiKey.m_94144_(NorviNorConfig.C.aiApiKey.get());
        // Renders one asterisk per character unless revealKey is set; the field's text itself is
        // not altered.
        this.aiKey.m_94149_((text, first) -> revealKey
                ? FormattedCharSequence.m_13714_(text, Style.f_131099_)
                : FormattedCharSequence.m_13714_("*".repeat(text.length()), Style.f_131099_));
        // field - 46 = 234 leaves a 4-unit gap before the 42-wide reveal button placed at x + 238.
        this.aiKey.m_93674_(field - 46);
        m_142416_(aiKey);
        this.revealButton = m_142416_(Button.m_253074_(Component.m_237119_(),
                b -> { revealKey = !revealKey; refreshToggles(); })
                .m_252987_(x + field - 42, y, 42, row).m_253136_());
        // Four extra units separate the connection group from the voice toggles.
        y += gap + 4;

        // Two half-width toggles, each 138 wide, the second starting at x + 142, leaving a 4-unit
        // gap.
        this.sttButton = m_142416_(Button.m_253074_(Component.m_237119_(),
                b -> { NorviNorConfig.C.sttEnabled.set(!NorviNorConfig.C.sttEnabled.get()); refreshToggles(); })
                .m_252987_(x, y, field / 2 - 2, row).m_253136_());
        this.ttsButton = m_142416_(Button.m_253074_(Component.m_237119_(),
                b -> { NorviNorConfig.C.ttsEnabled.set(!NorviNorConfig.C.ttsEnabled.get()); refreshToggles(); })
                .m_252987_(x + field / 2 + 2, y, field / 2 - 2, row).m_253136_());
        y += gap;

        this.micButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> {
            // With no devices the button does nothing; otherwise the index wraps, e.g. index 2 of
            // 3 devices goes back to 0. The choice is only saved by applySettings.
            if (devices.isEmpty()) {
                return;
            }
            deviceIndex = (deviceIndex + 1) % devices.size();
            refreshToggles();
        }).m_252987_(x, y, field, row).m_253136_());
        y += gap;

        // half is 138, the width of each voice field in this row.
        final int half = field / 2 - 2;
        this.kaiVoice = new EditBox(this.f_96547_, x, y, half, row, Component.m_237115_("gui.norvinor.settings.voice_kai"));
        this.kaiVoice.m_94199_(40);
        this.kaiVoice.m_94144_(NorviNorConfig.C.ttsVoiceKai.get());
        this.kaiVoice.m_257771_(Component.m_237115_("gui.norvinor.settings.voice_kai"));
        m_142416_(kaiVoice);
        this.speedVoice = new EditBox(this.f_96547_, x + field / 2 + 2, y, half, row, Component.m_237115_("gui.norvinor.settings.voice_speed"));
        this.speedVoice.m_94199_(40);
        this.speedVoice.m_94144_(NorviNorConfig.C.ttsVoiceSpeed.get());
        this.speedVoice.m_257771_(Component.m_237115_("gui.norvinor.settings.voice_speed"));
        m_142416_(speedVoice);
        y += gap;

        // The slider starts at the configured volume and writes the config on every value change,
        // not on save.
        m_142416_(new AbstractSliderButton(x, y, field, row, Component.m_237119_(), NorviNorConfig.C.ttsVolume.get()) {
            {
                // Sets the label once at construction so the percentage shows before any drag.
                m_5695_();
            }

            @Override
            protected void m_5695_() {
                // The value is truncated to a whole percent, e.g. 0.756 shows 75.
                m_93666_(Component.m_237110_("gui.norvinor.settings.volume", (int) (f_93577_ * 100)));
            }

            @Override
            protected void m_5697_() {
                NorviNorConfig.C.ttsVolume.set(f_93577_);
            }
        });
        y += gap + 4;

        // This only flips testing; the per-tick method starts and stops the meter.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.norvinor.settings.test"),
                b -> testing = !testing).m_252987_(x, y, field / 2 - 2, row).m_253136_());
        this.speechButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> toggleSpeechTest())
                .m_252987_(x + field / 2 + 2, y, field / 2 - 2, row).m_253136_());
        y += gap + 4;
        // meterY marks the row used by the level bar while testing and by the speech result
        // otherwise.
        this.meterY = y;
        y += 24;

        m_142416_(Button.m_253074_(Component.m_237115_("gui.norvinor.settings.save"), b -> saveAndClose())
                .m_252987_(x, y, field, 20).m_253136_());

        // Every label is set here, once all buttons exist.
        refreshToggles();
    }

    /**
     * Assigned in m_7856_; refreshToggles checks it for null before relabelling.
     */
    private Button revealButton;

    /** Switches the chat endpoint and model fields to the next provider's defaults. */
    private void cycleProvider() {
        // Steps to the next constant, wrapping from the last to the first.
        final Provider[] values = Provider.values();
        provider = values[(provider.ordinal() + 1) % values.length];

        // A provider with a chat endpoint overwrites both fields, CUSTOM clears them, and any
        // other provider leaves the typed values in place.
        if (provider.chatEndpoint != null) {
            aiEndpoint.m_94144_(provider.chatEndpoint);
            aiModel.m_94144_(provider.chatModel);
        } else if (provider == Provider.CUSTOM) {
            aiEndpoint.m_94144_("");
            aiModel.m_94144_("");
        }

        // A yellow warning replaces the speech result unless the provider supports both
        // speech-to-text and spoken replies, in which case any earlier result is cleared.
        speechResult = provider.supportsSpokenReplies() && provider.supportsSpeechToText()
                ? null
                : Component.m_237115_("gui.norvinor.settings.speech_kept").m_130940_(ChatFormatting.YELLOW);
        refreshToggles();
    }

    private void cycleVoice() {
        final VoiceProvider[] values = VoiceProvider.values();
        // The next voice provider follows the one VoiceManager currently reports, and is saved by
        // name straight away.
        final VoiceProvider next = values[(VoiceManager.selected().ordinal() + 1) % values.length];
        NorviNorConfig.C.voiceProvider.set(next.name());
        refreshToggles();
    }

    private void cycleProxy() {
        // Off, Auto, a found VPN tunnel, then a manual host:port.
        final String next = switch (NorviNorConfig.C.proxyMode.get().toLowerCase()) {
            // The mode is lowercased first; anything unmatched, including manual, cycles back to
            // none.
            case "none" -> "auto";
            case "auto" -> "vpn";
            case "vpn" -> "manual";
            default -> "none";
        };
        NorviNorConfig.C.proxyMode.set(next);
        // Switching to manual with no positive port seeds a local host and port; an existing
        // positive port and its host are kept.
        if ("manual".equals(next) && NorviNorConfig.C.proxyPort.get() <= 0) {
            NorviNorConfig.C.proxyHost.set("127.0.0.1");
            NorviNorConfig.C.proxyPort.set(10808);
        }
        // Cached clients are dropped so the next request is built with the new proxy mode.
        HttpClients.invalidate();
        refreshToggles();
    }

    /**
     * Rebuilds labels from the config, the provider, the device list and the recorder state;
     * providerButton, aiButton, thinkingButton, sttButton, ttsButton and micButton are used
     * without null checks, so this must run after m_7856_ has created them.
     */
    private void refreshToggles() {
        providerButton.m_93666_(Component.m_237110_("gui.norvinor.settings.provider", provider.label));

        if (proxyButton != null) {
            final String mode = NorviNorConfig.C.proxyMode.get();
            final String detail;
            if ("manual".equalsIgnoreCase(mode)) {
                detail = NorviNorConfig.C.proxyHost.get() + ":" + NorviNorConfig.C.proxyPort.get();
            } else if ("vpn".equalsIgnoreCase(mode)) {
                // tunnelFound has three outcomes here: null gives plain VPN, an empty string
                // reports none running, and a name is appended.
                final String tunnel = HttpClients.tunnelFound();
                detail = tunnel == null ? "VPN"
                        : (tunnel.isEmpty() ? "VPN - none running" : "VPN " + tunnel);
            } else {
                detail = mode;
            }
            proxyButton.m_93666_(Component.m_237110_("gui.norvinor.settings.proxy", detail));
        }

        if (revealButton != null) {
            revealButton.m_93666_(Component.m_237115_(revealKey ? "gui.norvinor.settings.hide" : "gui.norvinor.settings.show"));
        }

        if (voiceProviderButton != null) {
            final VoiceProvider selected = VoiceManager.selected();
            // The provider's name is green when VoiceManager reports it ready and red otherwise.
            final boolean available = VoiceManager.isReady(selected);
            voiceProviderButton.m_93666_(Component.m_237115_("gui.norvinor.settings.voice_provider").m_130946_(": ")
                    .m_7220_(Component.m_237113_(selected.label)
                            .m_130940_(available ? ChatFormatting.GREEN : ChatFormatting.RED)));
        }

        aiButton.m_93666_(toggle("gui.norvinor.settings.ai", NorviNorConfig.C.aiEnabled.get()));
        thinkingButton.m_93666_(toggle("gui.norvinor.settings.thinking", NorviNorConfig.C.aiThinking.get()));
        sttButton.m_93666_(toggle("gui.norvinor.settings.stt", NorviNorConfig.C.sttEnabled.get()));
        ttsButton.m_93666_(toggle("gui.norvinor.settings.tts", NorviNorConfig.C.ttsEnabled.get()));

        String device = devices.isEmpty()
                ? Component.m_237115_("gui.norvinor.settings.no_device").getString()
                : devices.get(deviceIndex);
        // Long names are cut to 33 characters plus an ellipsis, e.g. a 40-character name becomes
        // 34 characters.
        if (device.length() > 34) {
            device = device.substring(0, 33) + "…";
        }
        micButton.m_93666_(Component.m_237110_("gui.norvinor.settings.device", device));

        if (speechButton != null) {
            speechButton.m_93666_(Component.m_237115_(SpeechToText.isRecording()
                    ? "gui.norvinor.settings.test_speech_stop"
                    : "gui.norvinor.settings.test_speech"));
        }

        if (speechServiceButton != null) {
            // The follow mode is shown in gray, any other mode in aqua.
            final String mode = SpeechServiceScreen.mode();
            speechServiceButton.m_93666_(Component.m_237115_("gui.norvinor.speech.mode").m_130946_(": ")
                    .m_7220_(Component.m_237115_("gui.norvinor.speech.mode." + mode)
                            .m_130940_(mode.equals("follow") ? ChatFormatting.GRAY : ChatFormatting.AQUA)));
        }
    }

    /**
     * Builds a "label: On/Off" line, with the state word green when on and red when off.
     */
    private Component toggle(final String key, final boolean on) {
        return Component.m_237115_(key).m_130946_(": ").m_7220_(Component
                .m_237115_(on ? "gui.norvinor.settings.on" : "gui.norvinor.settings.off")
                .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    private void toggleSpeechTest() {
        // A second press while recording stops it; the waiting text is replaced when the
        // transcription callback runs, and null text is reported as nothing heard.
        if (SpeechToText.isRecording()) {
            speechResult = Component.m_237115_("gui.norvinor.settings.speech_wait").m_130940_(ChatFormatting.GRAY);
            SpeechToText.stopAndTranscribe(text -> speechResult = text == null
                    ? Component.m_237115_("gui.norvinor.settings.speech_none").m_130940_(ChatFormatting.RED)
                    : Component.m_237110_("gui.norvinor.settings.speech_heard", text).m_130940_(ChatFormatting.AQUA));
            refreshToggles();
            return;
        }

        // Starting the real recorder must release the level-metering form of the
        // microphone first, and the settings have to be applied so the test
        // transcribes with what is on screen rather than what was saved.
        testing = false;
        if (SpeechToText.isMetering()) {
            SpeechToText.stopMeter();
        }
        applySettings();
        // Each failed check leaves a red reason in speechResult and returns without starting,
        // after the settings have already been applied.
        if (devices.isEmpty()) {
            speechResult = Component.m_237115_("gui.norvinor.settings.speech_no_mic").m_130940_(ChatFormatting.RED);
            return;
        }
        if (!SpeechToText.isConfigured()) {
            speechResult = Component.m_237115_("gui.norvinor.settings.speech_off").m_130940_(ChatFormatting.RED);
            return;
        }
        // Whether recording actually began is read back afterwards to choose between the listening
        // and nothing-heard messages.
        SpeechToText.start();
        speechResult = SpeechToText.isRecording()
                ? Component.m_237115_("gui.norvinor.settings.speech_listening").m_130940_(ChatFormatting.YELLOW)
                : Component.m_237115_("gui.norvinor.settings.speech_none").m_130940_(ChatFormatting.RED);
        refreshToggles();
    }

    /** Writes what is on screen to the config and returns to the parent screen. */
    private void saveAndClose() {
        // Values are stored before m_7379_ releases the microphone and returns to the parent.
        applySettings();
        m_7379_();
    }

    /**
     * Copies the on-screen values into the config, saves it and drops the cached
     * HTTP clients. Also used before opening the Speech screen.
     */
    private void applySettings() {
        // Surrounding whitespace is stripped from every stored field.
        NorviNorConfig.C.aiEndpoint.set(aiEndpoint.m_94155_().strip());
        NorviNorConfig.C.aiModel.set(aiModel.m_94155_().strip());
        NorviNorConfig.C.aiApiKey.set(aiKey.m_94155_().strip());

        // When the speech service does not follow the AI connection, only voice names and the
        // microphone are written; the provider's speech endpoints are left alone and the method
        // saves and returns here.
        if (!"follow".equals(SpeechServiceScreen.mode())) {
            NorviNorConfig.C.ttsVoiceKai.set(kaiVoice.m_94155_().strip());
            NorviNorConfig.C.ttsVoiceSpeed.set(speedVoice.m_94155_().strip());
            if (!devices.isEmpty()) {
                NorviNorConfig.C.micDevice.set(devices.get(deviceIndex));
            }
            NorviNorConfig.SPEC.save();
            HttpClients.invalidate();
            return;
        }

        // The speech service follows the AI connection: take the provider's speech settings.
        if (provider.supportsSpeechToText()) {
            // Endpoint and model are copied only when the provider supports the feature; otherwise
            // the earlier speech-to-text settings remain.
            NorviNorConfig.C.sttEndpoint.set(provider.sttEndpoint);
            NorviNorConfig.C.sttModel.set(provider.sttModel);
        }

        // Voice names are stored as typed first, so they persist even when the provider offers no
        // voice defaults.
        NorviNorConfig.C.ttsVoiceKai.set(kaiVoice.m_94155_().strip());
        NorviNorConfig.C.ttsVoiceSpeed.set(speedVoice.m_94155_().strip());

        if (provider.supportsSpokenReplies()) {
            NorviNorConfig.C.ttsEndpoint.set(provider.ttsEndpoint);
            NorviNorConfig.C.ttsModel.set(provider.ttsModel);
            // Take the provider's voice and replace voice names it does not
            // know with its defaults.
            if (provider.ttsVoice != null) {
                NorviNorConfig.C.ttsVoice.set(provider.ttsVoice);
                // knowsVoice receives the unstripped text; an unknown name is replaced by the
                // provider's default in the field itself, and the config is then rewritten from
                // the updated fields.
                if (!provider.knowsVoice(kaiVoice.m_94155_()) && provider.voiceKai != null) {
                    kaiVoice.m_94144_(provider.voiceKai);
                }
                if (!provider.knowsVoice(speedVoice.m_94155_()) && provider.voiceSpeed != null) {
                    speedVoice.m_94144_(provider.voiceSpeed);
                }
                NorviNorConfig.C.ttsVoiceKai.set(kaiVoice.m_94155_().strip());
                NorviNorConfig.C.ttsVoiceSpeed.set(speedVoice.m_94155_().strip());
            }
        }
        // Any provider lacking either speech feature gets the kept-settings warning, except
        // CUSTOM.
        if ((!provider.supportsSpokenReplies() || !provider.supportsSpeechToText())
                && provider != Provider.CUSTOM) {
            speechResult = Component.m_237115_("gui.norvinor.settings.speech_kept").m_130940_(ChatFormatting.YELLOW);
        }

        if (!devices.isEmpty()) {
            NorviNorConfig.C.micDevice.set(devices.get(deviceIndex));
        }

        NorviNorConfig.SPEC.save();
        HttpClients.invalidate();
    }

    @Override
    public void m_86600_() {
        // While testing, the meter is started only when the recorder is not running.
        if (testing) {
            if (!SpeechToText.isRecording()) {
                SpeechToText.startMeter();
            }
            // The meter moves 30% of the way toward the current level each tick, e.g. from 0 with
            // a steady level of 1 it reads 0.3, 0.51, 0.657.
            meter += (SpeechToText.level() - meter) * 0.3F;
        } else if (SpeechToText.isMetering()) {
            // When testing ends the meter is stopped and the bar resets to empty.
            SpeechToText.stopMeter();
            meter = 0;
        }
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Draw the whole screen scaled by drawScale, with the mouse mapped into
        // the scaled coordinates.
        graphics.m_280168_().m_85836_();
        // Only x and y are scaled; the mouse is divided the same way so hover checks line up with
        // the layout.
        graphics.m_280168_().m_85841_(drawScale, drawScale, 1.0F);
        renderScaled(graphics, (int) (mouseX / drawScale), (int) (mouseY / drawScale), partialTick);
        graphics.m_280168_().m_85849_();
    }

    private void renderScaled(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Background first, then the panel, then widgets, so each layer draws over the previous
        // one.
        m_280273_(graphics);

        final int left = (f_96543_ - PANEL_WIDTH) / 2;
        final int top = (f_96544_ - PANEL_HEIGHT) / 2;
        // A 2-unit solid frame is filled, then a vertical gradient covers the panel area inside
        // it.
        graphics.m_280509_(left - 2, top - 2, left + PANEL_WIDTH + 2, top + PANEL_HEIGHT + 2, 0xFF1B2A6B);
        graphics.m_280024_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF0A1030, 0xFF060818);

        graphics.m_280653_(this.f_96547_, this.f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), this.f_96543_ / 2, top + 12, 0x9FC4FF);
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null && !this.f_96541_.m_91090_()) {
            graphics.m_280168_().m_85836_();
            // Translating before the 0.8 scale keeps the note centred at half the width, 23 units
            // below the top, rather than shrinking toward the origin.
            graphics.m_280168_().m_252880_(this.f_96543_ / 2f, top + 23, 0);
            graphics.m_280168_().m_85841_(0.8F, 0.8F, 1.0F);
            graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.norvinor.settings.server_note"), 0, 0, 0xE0C060);
            graphics.m_280168_().m_85849_();
        }

        // Widgets draw after the panel so they appear on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (testing) {
            final int barWidth = 280;
            final int x = left + 20;
            graphics.m_280509_(x, meterY, x + barWidth, meterY + 5, 0xAA101010);
            // The fill is clamped to 0..1, e.g. a meter of 0.5 fills 140 of the 280 units.
            final float filled = Mth.m_14036_(meter, 0f, 1f);
            graphics.m_280509_(x, meterY, x + (int) (barWidth * filled), meterY + 5, 0xFF40FF80);
            graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.norvinor.settings.speak_now").m_130940_(ChatFormatting.GRAY),
                    this.f_96543_ / 2, meterY + 8, 0x88AA88);
        } else if (speechResult != null) {
            // Wrapped, at most two lines.
            int y = meterY + 2;
            // y starts at meterY + 2 and grows by 10 per line; after the second line it is meterY
            // + 22, past the meterY + 12 limit, so at most two lines of the 280-wide wrap are
            // drawn.
            for (final FormattedCharSequence line : this.f_96547_.m_92923_(speechResult, 280)) {
                graphics.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y, 0xFFFFFF);
                y += 10;
                if (y > meterY + 12) {
                    break;
                }
            }
        }
    }

    @Override
    public void m_7379_() {
        // Leaving the panel must release the microphone: the level meter holds
        // a line open whenever it is showing.
        if (SpeechToText.isMetering()) {
            SpeechToText.stopMeter();
        }
        // A recording still in progress is cancelled rather than transcribed.
        if (SpeechToText.isRecording()) {
            SpeechToText.cancel();
        }
        if (this.f_96541_ != null) {
            // Returns to the screen given to the constructor.
            this.f_96541_.m_91152_(this.parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
