// Plain stand-in for Minecraft's DefaultAttributes, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;

/**
 * Attribute suppliers by entity type. The vanilla types register theirs when EntityType is
 * loaded; Forge's EntityAttributeCreationEvent adds the mod's through {@link #put}.
 */
public class DefaultAttributes {

    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    @Nullable
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

    public static boolean m_22301_(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }
}
