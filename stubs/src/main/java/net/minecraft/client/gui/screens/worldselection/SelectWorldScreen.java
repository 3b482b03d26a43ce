// Plain stand-in for Minecraft's SelectWorldScreen, written from the mod's calls; not the real class.
// The world list: a button for the one world the host offers. Its data pack (the mod's) adds
// dimensions, so picking it asks the experimental-settings question first; yes starts the world.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    private final Screen parent;

    public SelectWorldScreen(Screen parent) {
        super(Component.m_237115_("selectWorld.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        if (f_96541_.levelName() == null) return;
        m_142416_(Button.m_253074_(Component.m_237113_(f_96541_.levelName()), b -> f_96541_.m_91152_(new ConfirmScreen(
                yes -> {
                    if (yes) f_96541_.loadLevel();
                    else f_96541_.m_91152_(this);
                },
                Component.m_237115_("selectWorld.experimental.title"),
                Component.m_237115_("selectWorld.experimental.question"))))
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 48, 200, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
