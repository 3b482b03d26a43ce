// Plain stand-in for Forge's EntityAttributeCreationEvent, written from the mod's calls; not the real class.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: each modded living entity type gets its default attributes, kept by DefaultAttributes. */
public class EntityAttributeCreationEvent extends Event {
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier attributes) {
        DefaultAttributes.put(entity, attributes);
    }
}
