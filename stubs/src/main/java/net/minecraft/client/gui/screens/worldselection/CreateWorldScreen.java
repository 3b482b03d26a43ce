// Plain stand-in for Minecraft's CreateWorldScreen, written from the mod's calls; not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final Screen parent;

    public CreateWorldScreen(Screen parent) {
        super(Component.m_237115_("selectWorld.create"));
        this.parent = parent;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
