// Plain stand-in for Minecraft's ServerPlayer, written from the mod's calls; not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The server's side of a player. Everything it is sent (system messages, chat, titles,
 * action-bar text) is kept in {@link #received()} and printed as one line each:
 * {@code [chat] text}, {@code [title] text}, {@code [subtitle] text}, {@code [actionbar] text},
 * {@code [bossbar] name}.
 */
public class ServerPlayer extends Player {

    /** The player's network connection; packets sent through it are shown like messages. */
    public class Connection {
        public void m_9829_(Packet<?> packet) {
            if (packet instanceof ClientboundSetTitleTextPacket t) show("title", t.getText());
            else if (packet instanceof ClientboundSetSubtitleTextPacket s) show("subtitle", s.getText());
        }

        public void send(Packet<?> packet) { m_9829_(packet); }
    }

    public final MinecraftServer f_8924_;
    public final Connection f_8906_ = new Connection();
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private int permissionLevel;
    private boolean disconnected;
    private boolean spectator;
    private boolean creative;
    @Nullable private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0F, profile);
        this.f_8924_ = server;
        this.advancements = new PlayerAdvancements(this);
    }

    void show(String kind, Component text) {
        String line = "[" + kind + "] " + text.getString();
        received.add(line);
        System.out.println(line);
    }

    /** Every line this player has been sent, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void m_213846_(Component message) {
        show("chat", message);
        toClient(message);
    }

    /** A chat line also reaches the client that plays as this player, as the connection would carry it. */
    private void toClient(Component message) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.serverPlayer() == this) mc.receiveChat(message);
    }


    /** A sound played to this player alone reaches the client that plays as them, at their position. */
    @Override
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.serverPlayer() == this) mc.m_91106_().m_120367_(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound.m_11660_(), source, volume, pitch,
                net.minecraft.util.RandomSource.m_216327_(), false, 0, net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR, m_20185_(), m_20186_(), m_20189_(), false));
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        show(actionBar ? "actionbar" : "chat", message);
        if (!actionBar) toClient(message);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public PlayerAdvancements m_8960_() { return advancements; }

    /* ------------------------------------------------------------- connection */

    public boolean m_9232_() { return disconnected; }

    public void setDisconnected(boolean disconnected) { this.disconnected = disconnected; }

    /* ------------------------------------------------------------- permissions and mode */

    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }


    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    @Override
    public boolean m_5833_() { return spectator; }

    @Override
    public boolean m_7500_() { return creative; }

    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        m_150110_().f_35937_ = creative;
        m_150110_().f_35936_ = creative || spectator;
    }

    /* ------------------------------------------------------------- respawn */

    /** A dead player stays in the level, counting the death time, until they respawn (PlayerList). */
    @Override
    protected void m_6153_() { ++f_20919_; }

    @Nullable public BlockPos m_8961_() { return respawnPosition; }

    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    public void m_9158_(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean message) {
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
    }

    /* ------------------------------------------------------------- travel */

    /** Moves to the position in the given level, changing dimension when it differs. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) changeDimension(level, null);
        m_7678_(x, y, z, yRot, xRot);
    }

    @Override
    protected void afterDimensionChange(ServerLevel from, ServerLevel to) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
    }

    @Override
    public String toString() {
        return "ServerPlayer[" + m_36316_().getName() + ", " + String.format("%.1f, %.1f, %.1f", m_20185_(), m_20186_(), m_20189_()) + "]";
    }
}
