// Plain stand-in for Minecraft's PlayerAdvancements, written from the mod's calls; not the real class.
package net.minecraft.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/** One player's progress on each advancement. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new ConcurrentHashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** Grants one criterion; true if it was not granted before. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        return m_135996_(advancement).grant(criterion);
    }
}
