// Plain stand-in for Minecraft's PlayerList, written from the mod's calls; not the real class.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players connected to the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    /** Brings a dead player back in the overworld at the world spawn with full health; posts PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) {
        // Unlike Minecraft, which builds a new ServerPlayer and uses the player's set respawn
        // point (m_8961_, m_8963_) when it is still valid, this stub revives the same object and
        // ignores that point.
        ServerLevel overworld = server.m_129783_();
        if (player.m_9236_() != overworld) {
            player.m_284548_().removeEntity(player);
            player.m_284127_(overworld);
            overworld.m_7967_(player);
        }
        BlockPos spawn = overworld.m_220360_();
        player.revive();
        player.m_6021_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) {
                return p;
            }
        }
        return null;
    }
}
