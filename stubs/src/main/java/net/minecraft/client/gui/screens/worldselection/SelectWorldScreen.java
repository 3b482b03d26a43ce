// Plain stand-in for Minecraft's SelectWorldScreen, written from the mod's calls; not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    private final Screen parent;

    public SelectWorldScreen(Screen parent) {
        super(Component.m_237115_("selectWorld.title"));
        this.parent = parent;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
