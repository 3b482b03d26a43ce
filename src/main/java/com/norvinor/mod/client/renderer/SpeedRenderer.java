package com.norvinor.mod.client.renderer;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.SpeedEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws Speed as an OBJ model and moves it as he moves.
 */
public class SpeedRenderer extends EntityRenderer<SpeedEntity>
{
    private static final ResourceLocation CALM = NorviNorMod.id("entity/speed_calm");
    private static final ResourceLocation RAGE = NorviNorMod.id("entity/speed_rage");
    private static final ResourceLocation ANGRY = NorviNorMod.id("entity/speed_angry");
    private static final ResourceLocation SAD = NorviNorMod.id("entity/speed_sad");
    private static final ResourceLocation HAPPY = NorviNorMod.id("entity/speed_happy");

    private static final float MODEL_SCALE = 1.15F;

    private static final ResourceLocation PARTICLE = NorviNorMod.id("textures/entity/speed/speed_tex0.png");

    private static final List<ObjMeshRenderer.Region> HIPS_ONLY = List.of(ObjMeshRenderer.Region.HIPS);

    /** How far the hip deformation fades into the rest of the body. */
    private static final float FEATHER = 0.13F;

    /** Hip pivot height in mesh space. */
    private static final float HIP_PIVOT = 0.92F;

    /** Picks the face from his rage and mood. Rage wins over any mood. */
    private static ResourceLocation faceFor(final SpeedEntity speed)
    {
        // Checked before mood, so an enraged Speed shows RAGE whatever his mood is.
        if (speed.isEnraged()) return RAGE;

        final float mood = speed.getMood();

        if (mood >= 0.5F) return HAPPY;

        // Must come before the -0.2 check, or SAD could never be reached. For example, -0.7 gives
        // SAD, -0.4 gives ANGRY, and 0.0 gives CALM.
        if (mood <= -0.6F) return SAD;

        if (mood <= -0.2F) return ANGRY;

        return CALM;
    }

    public SpeedRenderer(final EntityRendererProvider.Context context)
    {
        super(context);

        this.f_114477_ = 0.4F;
    }

    @Override
    public ResourceLocation m_5478_(final SpeedEntity entity)
    {
        return PARTICLE;
    }

    @Override
    public void m_7392_(final SpeedEntity entity, final float entityYaw, final float partialTick, final PoseStack poseStack, final MultiBufferSource bufferSource, final int packedLight)
    {
        // Adding partialTick lets the animations advance between whole ticks.
        final float time = entity.f_19797_ + partialTick;
        final boolean enraged = entity.isEnraged();

        // Everything up to the matching pop at the end applies only to this entity.
        poseStack.m_85836_();

        // Turn with the entity's yaw.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_())));
        // Later translations are in scaled units, so the flip pivot's 1.0 is 1.15 blocks up in the
        // unscaled pose.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

        // Idle sway and bob, faster and wider when enraged.
        float rock = Mth.m_14031_(time * (enraged ? 0.55F : 0.22F)) * (enraged ? 6.0F : 2.0F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rock));

        // Uses the same rate as the rock, so the sway and the bob stay in step.
        float bob = Mth.m_14031_(time * (enraged ? 0.55F : 0.22F));
        poseStack.m_85837_(0.0, Mth.m_14154_(bob) * (enraged ? 0.09 : 0.03), 0.0);

        // Lean into a run.
        double horizontal = entity.m_20184_().m_165925_();

        if (horizontal > 0.001)
        {
            // Two steps only: 5 degrees for a slow move, and 12 degrees once horizontal passes
            // 0.02.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(horizontal > 0.02 ? 12.0F : 5.0F));
        }

        if (entity.f_20911_)
        {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-18.0F * Mth.m_14154_(Mth.m_14031_(time * 0.6F))));
        }

        // A backflip: one full turn about the X axis, around a point one block up.
        if (entity.isFlipping())
        {
            poseStack.m_85837_(0.0, 1.0, 0.0);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-360.0F * entity.flipProgress(partialTick)));
            poseStack.m_85837_(0.0, -1.0, 0.0);
        }

        // Fetched once and shared by both the plain and the twerk branch.
        VertexConsumer vertices = bufferSource.m_6299_(Sheets.m_110790_());

        // Each face is its own baked model.
        BakedModel model = ObjMeshRenderer.model(faceFor(entity));

        if (!entity.isTwerking())
        {
            ObjMeshRenderer.render(poseStack, vertices, model, packedLight, 1.0F, 1.0F, 1.0F);
        }
        else
        {
            // The hips rock about a pivot at HIP_PIVOT while the rest stays put.
            renderTwerk(poseStack, vertices, model, packedLight, time);
        }

        poseStack.m_85849_();

        // Called after the pop, so the base class draws in the pose it was given, without the
        // scale and rotations above.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private void renderTwerk(final PoseStack poseStack, final VertexConsumer vertices, final BakedModel model,
                             final int packedLight, final float time)
    {
        final int overlay = OverlayTexture.f_118083_;

        // Pushed and popped inside this method, so the hip rotation never reaches the pose the
        // rest of the body uses.
        poseStack.m_85836_();

        poseStack.m_85837_(0.0, HIP_PIVOT, 0.0);
        // Same wave as the z offset below, so the hips push out in step with the tilt, up to 0.05
        // at full swing.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(time * 2.2F) * 19.0F));
        poseStack.m_85837_(0.0, -HIP_PIVOT, Mth.m_14031_(time * 2.2F) * 0.05);

        // Copy the hip pose before popping it.
        PoseStack hipPose = new PoseStack();
        hipPose.m_85850_().m_252922_().set(poseStack.m_85850_().m_252922_());
        hipPose.m_85850_().m_252943_().set(poseStack.m_85850_().m_252943_());

        // After the pop, poseStack is back to its entry pose. The two stacks passed below differ
        // by exactly the hip transform.
        poseStack.m_85849_();

        ObjMeshRenderer.renderDeformed(poseStack, hipPose, vertices, model, packedLight,
            1.0F, 1.0F, 1.0F, overlay, ObjMeshRenderer.Region.HIPS, FEATHER);
    }
}
