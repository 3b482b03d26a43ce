// Plain stand-in for Minecraft's RenderType, written from the mod's calls; not the real class.
// A render type is a named layer bound to one texture. Each factory hands out one shared
// instance per texture, so asking twice gives the same object.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    static RenderType of(String name, ResourceLocation texture) {
        return CACHE.computeIfAbsent(name + "[" + texture + "]", k -> new RenderType(name, texture));
    }

    /** Solid entity skin drawn from both sides. */
    public static RenderType m_110458_(ResourceLocation texture) {
        return of("entity_skin_no_cull", texture);
    }

    /** Translucent beam. */
    public static RenderType m_110476_(ResourceLocation texture) {
        return of("beam", texture);
    }

    /** Dissolving skin, used while an entity explodes. */
    public static RenderType m_110479_(ResourceLocation texture) {
        return of("dissolve", texture);
    }

    /** Full-bright eyes. */
    public static RenderType m_110488_(ResourceLocation texture) {
        return of("eyes", texture);
    }

    /** Decal over an exploding entity. */
    public static RenderType m_173235_(ResourceLocation texture) {
        return of("dissolve_decal", texture);
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + texture + "]";
    }
}
