// Plain stand-in for Minecraft's EntityRendererProvider, written from the mod's calls; not the real class.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** A renderer for T. */
    EntityRenderer<T> m_174009_(Context context);

    /** What a renderer is built with. */
    class Context {
    }
}
