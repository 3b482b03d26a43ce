// Plain stand-in for Mojang's RealmsMainScreen, written from the mod's calls; not the real class.
// There is no Realms service here: the screen shows its title and goes back to its parent.
package com.mojang.realmsclient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RealmsMainScreen extends Screen {
    private final Screen parent;

    public RealmsMainScreen(Screen parent) {
        super(Component.m_237115_("menu.online"));
        this.parent = parent;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
