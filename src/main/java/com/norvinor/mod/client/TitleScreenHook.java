/*
 * Two screen-event handlers. One draws the menu background over the vanilla background of four
 * loading-type screens. The other replaces the bare vanilla title screen with NorviNorTitleScreen
 * while the customMainMenu option is on. Because the comparison is on the exact class, subclasses
 * of TitleScreen are never replaced.
 */
package com.norvinor.mod.client;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.gui.NorviNorTitleScreen;
import com.norvinor.mod.client.gui.MenuBackground;
import com.norvinor.mod.config.NorviNorConfig;

import net.minecraft.client.gui.screens.GenericDirtMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the menu background behind the loading and progress screens, and swaps the plain title
 * screen for the animated one when the custom main menu is enabled.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class TitleScreenHook {
    private TitleScreenHook() {}

    @SubscribeEvent
    public static void onBackgroundRendered(ScreenEvent.BackgroundRendered event) {
        Screen screen = event.getScreen();
        boolean loading = screen instanceof ProgressScreen
            || screen instanceof GenericDirtMessageScreen
            || screen instanceof LevelLoadingScreen
            || screen instanceof ReceivingLevelScreen;

        // Every other screen keeps its own background unchanged.
        if (!loading) return;

        // Drawn after the screen's own background, sized to the screen's width and height.
        MenuBackground.draw(event.getGuiGraphics(), screen.f_96543_, screen.f_96544_, 0.45F);
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // The option is read on each opening, so a change applies from the next title screen
        // onwards.
        if (!NorviNorConfig.C.customMainMenu.get()) return;
        // Only the bare title screen. Everything else passes untouched.
        if (event.getNewScreen() != null && event.getNewScreen().getClass() == TitleScreen.class) {
            NorviNorMod.LOG.info("[NORVINOR] swapping in the animated title screen");
            event.setNewScreen(new NorviNorTitleScreen());
        } else if (event.getNewScreen() != null) {
            // Every other screen is only logged, at debug level, by its full class name.
            NorviNorMod.LOG.debug("[NORVINOR] screen opening: {}", event.getNewScreen().getClass().getName());
        }
    }
}
