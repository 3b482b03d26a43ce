// Plain stand-in for Minecraft's EntityRenderDispatcher, written from the mod's calls; not the real class.
// Builds the renderers once and calls the one of each entity's type, placed relative to the camera.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers;

    public EntityRenderer<?> getRenderer(Entity entity) {
        if (renderers == null) renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        return renderers.get(entity.m_6095_());
    }

    /** Renders one entity at (x, y, z) from the camera; false when its type has no renderer. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> boolean render(E entity, double x, double y, double z, float partialTick,
                                             PoseStack pose, MultiBufferSource buffer, int light) {
        EntityRenderer<E> renderer = (EntityRenderer<E>) getRenderer(entity);
        if (renderer == null) return false;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, pose, buffer, light);
        pose.m_85849_();
        return true;
    }
}
