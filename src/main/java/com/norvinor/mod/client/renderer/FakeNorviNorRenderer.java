/*
 * Draws FakeNorviNorEntity with one of three meshes named through NorviNorRenderer.model, chosen
 * by getKind(). It uses the same scale and vertical offset as NorviNorRenderer so that the fakes
 * match the real entity's size and placement. The transforms are applied in this order: heading
 * yaw, then scale, then offset, then any per-kind pose. The mesh is drawn through ObjMeshRenderer
 * with a per-kind tint and light.
 */
package com.norvinor.mod.client.renderer;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.FakeNorviNorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class FakeNorviNorRenderer extends EntityRenderer<FakeNorviNorEntity> {

    private static final ResourceLocation ILLUSION = NorviNorRenderer.model("calm");
    private static final ResourceLocation SHADOW = NorviNorRenderer.model("shadow");
    private static final ResourceLocation STATUE = NorviNorRenderer.model("statue");
    private static final ResourceLocation PARTICLE = NorviNorMod.id("textures/entity/la_peace/la_peace_calm.png");
    /**
     * These values are equal to NorviNorRenderer's constants, and they must change together for
     * the fakes to keep matching.
     */
    private static final float MODEL_SCALE = 1.21F;
    private static final float MODEL_Y_OFFSET = 0.9448F;

    public FakeNorviNorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.35F;
    }

    @Override
    public ResourceLocation m_5478_(FakeNorviNorEntity entity) {
        return PARTICLE;
    }

    @Override
    public void m_7392_(FakeNorviNorEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTick;
        pose.m_85836_();
        // 180 minus the interpolated yaw turns the mesh to face the heading, the same as
        // NorviNorRenderer.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_())));
        pose.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // The offset is applied after scaling, so it is scaled too: 0.9448 * 1.21 is about 1.143
        // blocks.
        pose.m_85837_(0.0D, MODEL_Y_OFFSET, 0.0D);
        ResourceLocation model;
        float tint;
        int light = packedLight;
        switch (entity.getKind()) {
            // Kind 1 uses a zero tint and zero light, so the shadow mesh is drawn with all colour
            // channels multiplied by 0.
            case 1 -> {
                model = SHADOW;
                tint = 0.0F;
                light = 0;
            }
            case 2 -> {
                model = STATUE;
                tint = 1.0F;
            }
            // Any kind other than 1 or 2 falls back to the illusion mesh. It alone gets this extra
            // roll, which is applied after scale and offset.
            default -> {
                model = ILLUSION;
                tint = 1.0F;
                pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.02F) * 0.8F));
            }
        }
        VertexConsumer consumer = buffer.m_6299_(Sheets.m_110790_());
        ObjMeshRenderer.render(pose, consumer, ObjMeshRenderer.model(model), light, tint, tint, tint);
        pose.m_85849_();
        // Super receives the original packedLight, not the per-kind light value.
        super.m_7392_(entity, yaw, partialTick, pose, buffer, packedLight);
    }
}
