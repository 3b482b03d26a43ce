// Plain stand-in for Minecraft's TitleScreen, written from the mod's calls; not the real class.
// The main menu: Singleplayer, Multiplayer, and Online (Realms) buttons.
package net.minecraft.client.gui.screens;

import com.mojang.realmsclient.RealmsMainScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

/**
 * Only Singleplayer, Multiplayer and Online buttons are added, unlike Minecraft's title screen,
 * which also has Options, Quit Game, language and accessibility buttons.
 */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    protected void m_7856_() {
        int x = f_96543_ / 2 - 100;
        int y = f_96544_ / 4 + 48;
        m_142416_(Button.m_253074_(Component.m_237115_("menu.singleplayer"),
                b -> f_96541_.m_91152_(new SelectWorldScreen(this))).m_252987_(x, y, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.multiplayer"),
                b -> f_96541_.m_91152_(new JoinMultiplayerScreen(this))).m_252987_(x, y + 24, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.online"),
                b -> f_96541_.m_91152_(new RealmsMainScreen(this))).m_252987_(x, y + 48, 200, 20).m_253136_());
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
