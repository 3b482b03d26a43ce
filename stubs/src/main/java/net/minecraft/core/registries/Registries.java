// Plain stand-in for Minecraft's Registries, written from the mod's calls; not the real class.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Holds only three registry keys, unlike Minecraft's Registries, which keys every game registry.
 */
public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final ResourceKey<Registry<ConfiguredFeature<?, ?>>> f_256911_ =
            ResourceKey.m_135788_(new ResourceLocation("worldgen/configured_feature"));
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));
}
