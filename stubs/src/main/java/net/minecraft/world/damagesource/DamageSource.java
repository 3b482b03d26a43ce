// Plain stand-in for Minecraft's DamageSource, written from the mod's calls; not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity m_7639_() {
        return causingEntity;
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type == key;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(type.m_135782_());
    }

    @Override
    public String toString() {
        // Prints the damage type's registry path, where Minecraft prints the type's message id.
        return "DamageSource (" + type.m_135782_().m_135815_() + ")";
    }
}
