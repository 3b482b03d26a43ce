// Plain stand-in for Minecraft's EntityRenderer, written from the mod's calls; not the real class.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract ResourceLocation m_5478_(T entity);

    /** The base draws nothing of its own (the real one adds the shadow and name tag). */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
    }
}
