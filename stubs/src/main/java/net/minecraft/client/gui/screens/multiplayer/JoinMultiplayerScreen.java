// Plain stand-in for Minecraft's JoinMultiplayerScreen, written from the mod's calls; not the real class.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    private final Screen parent;

    public JoinMultiplayerScreen(Screen parent) {
        super(Component.m_237115_("multiplayer.title"));
        this.parent = parent;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
