// Plain stand-in for Minecraft's DamageTypes, written from the mod's calls; not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub only makes keys; Minecraft's DamageTypes also registers each key's DamageType at
 * bootstrap.
 */
public final class DamageTypes {
    private DamageTypes() {}

    private static final ResourceKey<Registry<DamageType>> REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    public static final ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> THROWN = key("thrown");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }
}
