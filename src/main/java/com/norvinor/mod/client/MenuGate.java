package com.norvinor.mod.client;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.gui.IntroScreen;
import com.norvinor.mod.client.gui.NorviNorTitleScreen;
import com.norvinor.mod.client.gui.YouTubeGateScreen;
import com.norvinor.mod.config.NorviNorConfig;
import com.mojang.realmsclient.RealmsMainScreen;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Puts the YouTube gate in front of the ways into a world:
 * <ul>
 *   <li>the title screen's "Online" button becomes a button that opens the configured YouTube
 *       URL, and its "Multiplayer" button opens a {@link YouTubeGateScreen} first;</li>
 *   <li>screens that lead into a world (multiplayer, Realms, world select, create world, direct
 *       join) are swapped for a {@link YouTubeGateScreen} until {@link GateMemory} says the
 *       player has been in.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class MenuGate {
    /**
     * Static hooks only; no instance is ever made.
     */
    private MenuGate() {}

    /**
     * Every opening first tries full screen. goFullscreen returns at once after its first call, so
     * only the first opening of the session does any work there.
     */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        goFullscreen();

        boolean atTitle = event.getNewScreen() instanceof TitleScreen
            || event.getNewScreen() instanceof AccessibilityOnboardingScreen;
        if (!atTitle) return;

        // IntroScreen.create may return null, and then the title screen opens unchanged.
        Screen replacement = IntroScreen.create(event.getNewScreen());
        if (replacement != null) event.setNewScreen(replacement);
    }

    @SubscribeEvent
    public static void onTitleScreen(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen titleScreen)) return;
        // Exact class check: subclasses other than NorviNorTitleScreen are skipped, even though the
        // pattern match above accepts them.
        if (event.getScreen().getClass() != TitleScreen.class
            && event.getScreen().getClass() != NorviNorTitleScreen.class) return;

        // Widgets are found by comparing their text with the translated key. If nothing matches,
        // that button stays as it is.
        AbstractWidget online = null;
        AbstractWidget multiplayer = null;
        for (GuiEventListener listener : event.getScreen().m_6702_()) {
            if (!(listener instanceof AbstractWidget widget)) continue;
            if (isLabelled(widget, "menu.online")) {
                online = widget;
            } else if (isMultiplayer(widget)) {
                multiplayer = widget;
            }
        }

        if (online != null) {
            // The URL is read when the screen is built, so a config change only shows at the next
            // init.
            String url = NorviNorConfig.C.youtubeUrl.get();
            event.removeListener(online);
            event.addListener(new YouTubeButton(
                online.m_252754_(), online.m_252907_(), online.m_5711_(), online.m_93694_(),
                Component.m_237115_("menu.norvinor.youtube"),
                button -> Util.m_137581_().m_137646_(url)));
        }

        // Only swapped while the player has not been in. Once GateMemory says so, the next init
        // keeps the original button.
        if (multiplayer != null && !GateMemory.alreadyEntered()) {
            event.removeListener(multiplayer);
            event.addListener(new GateButton(multiplayer, titleScreen));
        }
    }

    private static boolean isLabelled(AbstractWidget widget, String key) {
        return widget.m_6035_().getString().equals(Component.m_237115_(key).getString());
    }

    /**
     * Swaps any screen that leads into a world for the gate, until the player has been in.
     */
    @SubscribeEvent
    public static void onWorldDoorScreen(ScreenEvent.Opening event) {
        // After the player has been in, every screen opens normally.
        if (GateMemory.alreadyEntered()) return;
        if (!isDoorIntoAWorld(event.getNewScreen())) return;

        // The opening is cancelled and the gate is shown instead. The blocked screen is kept as
        // the door, so closing the gate can go on to it.
        event.setCanceled(true);
        Minecraft.m_91087_().m_91152_(gate(event.getCurrentScreen(), event.getNewScreen()));
    }

    private static boolean isDoorIntoAWorld(Screen screen) {
        return screen instanceof JoinMultiplayerScreen
            || screen instanceof RealmsMainScreen
            || screen instanceof SelectWorldScreen
            || screen instanceof CreateWorldScreen
            || screen instanceof DirectJoinServerScreen;
    }

    private static boolean isMultiplayer(AbstractWidget widget) {
        return widget.m_6035_().getString().equals(Component.m_237115_("menu.multiplayer").getString());
    }

    /**
     * The gate screen. On close it goes on to {@code door} once the player has been in,
     * otherwise back to {@code parent}.
     */
    private static Screen gate(Screen parent, Screen door) {
        return new YouTubeGateScreen(NorviNorConfig.C.youtubeUrl.get()) {
            @Override
            public void m_7379_() {
                // Memory is checked again at close time, so entering while the gate is open leads
                // on to the door. With no door, it goes back to parent.
                Minecraft.m_91087_().m_91152_(GateMemory.alreadyEntered() && door != null ? door : parent);
            }
        };
    }

    // Full screen is tried only once per session.
    private static boolean fullscreenTried;

    private static void goFullscreen() {
        if (fullscreenTried) return;
        // Set before the config check, so turning the option on later in the session has no
        // effect.
        fullscreenTried = true;
        if (!NorviNorConfig.C.openFullscreen.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91268_() == null || mc.m_91268_().m_85440_()) return;

        try {
            // The window goes full screen first, so setting the option afterwards finds it matching.
            // Set first, the option would toggle the window itself and this toggle would flip it back.
            mc.m_91268_().m_85438_();
            mc.f_91066_.m_231829_().m_231514_(true);
            mc.f_91066_.m_92169_();
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not open full screen: {}", e.toString());
        }
    }

    /**
     * Red button that opens the configured YouTube URL in place of {@code menu.online}.
     */
    private static final class YouTubeButton extends Button {
        private YouTubeButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // YouTube red, brighter on hover, inside a dark red border.
            int fill = m_198029_() ? 0xFFFF2B2B : 0xFFCC0000;
            // Full-size dark border first, then the fill inset by 1 px. For example, a 200x20
            // button gets a 198x18 fill.
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), 0xFF6B0000);
            graphics.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + m_5711_() - 1, m_252907_() + m_93694_() - 1, fill);
            // Centred text. With height 20 it starts (20 - 8) / 2 = 6 px down, for 8-px glyphs.
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
                m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, 0xFFFFFF);
        }
    }

    /**
     * Stands in for the Multiplayer button: looks like the original, but opens the gate first.
     */
    private static final class GateButton extends AbstractWidget {
        private final AbstractWidget original;
        private final Screen parent;

        private GateButton(AbstractWidget original, Screen parent) {
            super(original.m_252754_(), original.m_252907_(), original.m_5711_(), original.m_93694_(), original.m_6035_());
            this.original = original;
            this.parent = parent;
        }

        private void onPress() {
            // A fresh JoinMultiplayerScreen is made on each press, with the title screen as its
            // parent.
            Minecraft.m_91087_().m_91152_(MenuGate.gate(parent, new JoinMultiplayerScreen(parent)));
        }

        // Draw the original button at this one's position.
        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The original is no longer a listener, so it gets no clicks. It is moved here every
            // frame so it is always drawn where this widget is.
            original.m_252865_(m_252754_());
            original.m_253211_(m_252907_());
            original.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            m_168802_(output);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only presses reach this widget, so the original button's own action never runs.
            if (f_93623_ && f_93624_ && m_7972_(button) && m_5953_(mouseX, mouseY)) {
                onPress();
                return true;
            }
            return false;
        }
    }
}
