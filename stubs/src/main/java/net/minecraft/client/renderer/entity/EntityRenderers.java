// Plain stand-in for Minecraft's EntityRenderers, written from the mod's calls; not the real class.
// Keeps the renderer provider of each entity type (Forge's RegisterRenderers event fills it).
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS =
            java.util.Collections.synchronizedMap(new LinkedHashMap<>());

    private EntityRenderers() {}

    /** The live map; the host hands it to Forge's RegisterRenderers event. */
    public static Map<EntityType<?>, EntityRendererProvider<?>> providers() {
        return PROVIDERS;
    }

    /** Builds one renderer for every registered type. */
    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> out = new LinkedHashMap<>();
        synchronized (PROVIDERS) {
            PROVIDERS.forEach((type, provider) -> out.put(type, provider.m_174009_(context)));
        }
        return out;
    }
}
