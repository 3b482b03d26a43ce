// Plain stand-in for Minecraft's ServerBossEvent, written from the mod's calls; not the real class.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar with the set of players who see it. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** Adds a player; one who newly gets a shown bar is told so ({@code [bossbar] name}). */
    public void m_6543_(ServerPlayer player) {
        if (players.add(player) && visible) player.show("bossbar", name);
    }

    public void m_6539_(ServerPlayer player) {
        players.remove(player);
    }

    public void m_7706_() {
        players.clear();
    }

    public void m_8321_(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }
}
