package com.norvinor.mod.client;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.gui.IntroScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When the mod has an intro to show, the Mojang loading overlay is covered with black: the real
 * overlay still runs underneath, but nothing of it is seen.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class MojangScreen {

    private MojangScreen() {}

    private static boolean handled;

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Once handled is set, this does nothing for the rest of the session.
        if (event.phase != TickEvent.Phase.START || handled) return;

        Minecraft mc = Minecraft.m_91087_();
        Overlay overlay = mc.m_91265_();
        if (overlay instanceof LoadingOverlay loading) {
            // Set before the intro check, so an overlay is examined at most once.
            handled = true;
            if (!IntroScreen.hasIntro()) return;

            NorviNorMod.LOG.info("Covering the Mojang loading screen.");
            // Covered wraps the loading overlay, so the real one keeps being driven.
            mc.m_91150_(new Covered(loading));
        } else if (overlay == null) {
            // Too late, or never.
            handled = true;
        }
    }

    /**
     * Drives the real overlay, then draws over it.
     */
    private static final class Covered extends Overlay {
        private final LoadingOverlay real;

        private Covered(LoadingOverlay real) {
            this.real = real;
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The real overlay is drawn first so it keeps advancing. Then black over the whole
            // window hides it.
            real.m_88315_(graphics, mouseX, mouseY, partialTick);
            Minecraft mc = Minecraft.m_91087_();
            graphics.m_280509_(0, 0, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), 0xFF000000);
        }

        @Override
        public boolean m_7859_() {
            // Answers exactly as the wrapped overlay does.
            return real.m_7859_();
        }
    }
}
