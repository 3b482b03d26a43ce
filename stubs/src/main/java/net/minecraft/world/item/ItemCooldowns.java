// Plain stand-in for Minecraft's ItemCooldowns, written from the mod's calls; not the real class.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Items a player cannot use for a number of ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new ConcurrentHashMap<>();

    public ItemCooldowns() {
    }

    public void m_41524_(Item item, int ticks) {
        remaining.put(item, ticks);
    }

    public boolean isOnCooldown(Item item) {
        return remaining.getOrDefault(item, 0) > 0;
    }

    /** One tick passes (the player's tick calls this). */
    public void tick() {
        remaining.replaceAll((item, t) -> t - 1);
        remaining.values().removeIf(t -> t <= 0);
    }
}
