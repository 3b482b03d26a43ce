// Plain stand-in for Minecraft's GenericDirtMessageScreen, written from the mod's calls; not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class GenericDirtMessageScreen extends Screen {
    public GenericDirtMessageScreen(Component message) {
        super(message);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
