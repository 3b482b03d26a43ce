package com.norvinor.mod.worldgen;

import com.norvinor.mod.NorviNorMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Keys of the mod's dimensions.
 */
public final class NorviNorDimensions {

    /**
     * The same key object as NorviNorPortal.LA_PEACE, so both names always refer to one dimension.
     */
    public static final ResourceKey<Level> LA_PEACE = NorviNorPortal.LA_PEACE;

    /**
     * The key's id is "true_la_peace", not the field name. Data and commands must use that id.
     */
    public static final ResourceKey<Level> HEAVEN = ResourceKey.m_135785_(
            Registries.f_256858_, NorviNorMod.id("true_la_peace"));

    public static final ResourceKey<Level> LAPIS_WORLD = ResourceKey.m_135785_(
            Registries.f_256858_, NorviNorMod.id("lapis_world"));

    private NorviNorDimensions() {
    }
}
