package com.norvinor.mod.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/* 
 * Swaps the vanilla main menu for the La Peace title screen. Not registered: the game's swap is
 * client/TitleScreenHook, which also reads customMainMenu.
 */
public final class AnimatedMenu {

    
    private AnimatedMenu () {
    }

    
    // Runs for every screen about to open. A null new screen passes through untouched, and only a
    // plain TitleScreen is replaced.
    @SubscribeEvent
    public static void onScreenOpening (ScreenEvent.Opening opening) {
        Screen newScreen = opening.getNewScreen ();
        if (newScreen == null) {
            return;
        }
        // the exact class only, so subclasses are left alone
        if (newScreen.getClass () != TitleScreen.class) {
            return;
        }
        // This happens on every opening, so returning to the menu later also shows the La Peace
        // screen.
        opening.setNewScreen (new NorviNorTitleScreen ());
    }

}
