// Plain stand-in for Minecraft's Stats, written from the mod's calls; not the real class.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    private Stats() {}

    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used");
}
