/*
 * Draws a DumbbellEntity as the entity/dumbbell OBJ mesh through ObjMeshRenderer. The mesh is
 * turned by the supplied yaw and spun about a second axis at a rate tied to the entity's age, and
 * the base renderer's own drawing then runs after the pose is restored.
 */
package com.norvinor.mod.client.renderer;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.DumbbellEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DumbbellRenderer extends EntityRenderer<DumbbellEntity> {

    private static final ResourceLocation MODEL = NorviNorMod.id("entity/dumbbell");
    private static final ResourceLocation TEXTURE = NorviNorMod.id("textures/entity/dumbbell.png");

    public DumbbellRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.15F;
    }

    @Override
    public ResourceLocation m_5478_(DumbbellEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(DumbbellEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        // Adding partialTick makes the spin continuous between ticks. At 34 degrees per tick, 20
        // ticks turn it 680 degrees.
        float spin = entity.f_19797_ + partialTick;
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        // The spin is applied after the yaw, so it turns about the axis of the yaw-rotated frame.
        pose.m_252781_(Axis.f_252529_.m_252977_(spin * 34.0F));
        VertexConsumer consumer = buffer.m_6299_(Sheets.m_110790_());
        ObjMeshRenderer.render(pose, consumer, ObjMeshRenderer.model(MODEL), packedLight, 1.0F, 1.0F, 1.0F);
        // The pose is popped before super so that the rotations do not affect anything the base
        // renderer draws.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffer, packedLight);
    }
}
