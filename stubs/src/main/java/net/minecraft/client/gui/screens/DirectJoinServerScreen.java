// Plain stand-in for Minecraft's DirectJoinServerScreen, written from the mod's calls; not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DirectJoinServerScreen extends Screen {
    private final Screen parent;

    public DirectJoinServerScreen(Screen parent) {
        super(Component.m_237115_("selectServer.direct"));
        this.parent = parent;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
