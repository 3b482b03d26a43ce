// Plain stand-in for Minecraft's LocalPlayer, written from the mod's calls; not the real class.
// The client's view of its own player. Client and integrated server share one process, so each
// client tick it takes the server player's place, facing, motion and age; messages meant for the
// player's own screen go to the client's chat or action bar.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private final ServerPlayer server;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer server) {
        super(level, server.m_20183_(), server.m_146908_(), server.m_36316_());
        this.minecraft = minecraft;
        this.server = server;
        m_20084_(server.m_20148_());
        follow();
    }

    /** The server's player this one shows. */
    public ServerPlayer serverPlayer() {
        return server;
    }

    public void setLevel(ClientLevel level) {
        m_284127_(level);
    }

    /** Takes the server player's place, facing, motion and age. */
    public void follow() {
        m_20343_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        f_19859_ = server.f_19859_;
        f_19860_ = server.f_19860_;
        m_146922_(server.m_146908_());
        m_146926_(server.m_146909_());
        m_20256_(server.m_20184_());
        f_19797_ = server.f_19797_;
        tickCount = server.tickCount;
    }

    @Override
    public boolean m_5833_() {
        return server.m_5833_();
    }

    @Override
    public boolean m_7500_() {
        return server.m_7500_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        minecraft.showMessage(message, actionBar);
    }
}
