// Plain stand-in for Minecraft's ClientPacketListener, written from the mod's calls; not the real class.
// The client's link to the server it plays on; it keeps the player list shown on the client.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

    public Collection<PlayerInfo> m_105142_() {
        return List.copyOf(players.values());
    }

    public void addPlayer(GameProfile profile) {
        players.put(profile.getId(), new PlayerInfo(profile));
    }
}
