// Plain stand-in for Minecraft's DamageTypeTags, written from the mod's calls; not the real class.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> f_268415_ = TagKey.m_203882_(
            ResourceKey.<DamageType>m_135788_(new ResourceLocation("damage_type")), new ResourceLocation("is_explosion"))
            .add("explosion", "player_explosion");
}
