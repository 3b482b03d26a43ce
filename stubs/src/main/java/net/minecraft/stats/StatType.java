// Plain stand-in for Minecraft's StatType, written from the mod's calls; not the real class.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    /** The one Stat for this value, made on first use. */
    public synchronized Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    @Override
    public String toString() {
        return name;
    }
}
