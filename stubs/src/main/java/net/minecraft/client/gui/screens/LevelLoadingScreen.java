// Plain stand-in for Minecraft's LevelLoadingScreen, written from the mod's calls; not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen() {
        super(Component.m_237115_("narrator.screen.loading"));
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
