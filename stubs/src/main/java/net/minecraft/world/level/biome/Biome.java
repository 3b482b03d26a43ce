// Plain stand-in for Minecraft's Biome, written from the mod's calls; not the real class.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The flat worlds have one biome each: plains, or the End's own. */
public class Biome {
    private static final ResourceKey<net.minecraft.core.Registry<Biome>> REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));
    private static final Holder<Biome> PLAINS = holder("plains");
    private static final Holder<Biome> THE_END = holder("the_end");
    private static final Holder<Biome> NETHER = holder("nether_wastes");

    private static Holder<Biome> holder(String name) {
        return Holder.of(ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name)), new Biome());
    }

    public static Holder<Biome> at(Level level, BlockPos pos) {
        if (level.m_46472_() == Level.f_46430_) {
            return THE_END;
        }
        return level.m_46472_() == Level.f_46429_ ? NETHER : PLAINS;
    }
}
