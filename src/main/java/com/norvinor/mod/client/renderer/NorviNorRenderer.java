/*
 * Draws NorviNorEntity from an OBJ mesh chosen per NorviNorFace. The mesh is enlarged by boss
 * phase, shrunk by fade, optionally lowered into a seated pose, and then posed by getAnimation().
 * Inside the same push/pop, a belt mesh swung from a shoulder pivot and two glowing eye quads may
 * follow, so both inherit the body's transform. model(name) builds the mesh ids that
 * FakeNorviNorRenderer also uses.
 */
package com.norvinor.mod.client.renderer;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class NorviNorRenderer extends EntityRenderer<NorviNorEntity> {

    private static final float MODEL_SCALE = 1.21F;
    private static final float MODEL_Y_OFFSET = 0.9448F;

    /**
     * Filled for every NorviNorFace in the static block below, which runs after this field is
     * created.
     */
    private static final Map<NorviNorFace, ResourceLocation> FACE_MODELS = new EnumMap<>(NorviNorFace.class);

    static {
        for (NorviNorFace face : NorviNorFace.values()) {
            // Each NorviNorFace maps to its own mesh id built from variantName(), for example
            // entity/la_peace_ followed by that name.
            FACE_MODELS.put(face, model(face.variantName()));
        }
    }

    // Glowing eye quads drawn over the model.
    private static final ResourceLocation EYE_GLOW = NorviNorMod.id("textures/entity/la_peace/eye_glow.png");
    /**
     * The eye render type is created once and reused for every eye drawn.
     */
    private static final RenderType EYE_TYPE = RenderType.m_110488_(EYE_GLOW);
    private static final float EYE_HEIGHT = 1.62F;
    private static final float EYE_FORWARD = 0.19F;
    private static final float EYE_SPACING = 0.055F;
    /**
     * These are positions in the body's model space, so they follow the scale, seated pose and
     * animation applied before renderEyes.
     */
    private static final float EYE_SIZE = 0.045F;

    private static final List<ObjMeshRenderer.Region> ARMS_ONLY = List.of(ObjMeshRenderer.Region.ARMS);
    private static final ResourceLocation BELT_MODEL = NorviNorMod.id("entity/belt");

    public static ResourceLocation model(String name) {
        return NorviNorMod.id("entity/la_peace_" + name);
    }

    public NorviNorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.45F;
    }

    @Override
    public ResourceLocation m_5478_(NorviNorEntity entity) {
        return entity.getFace().texture();
    }

    @Override
    public void m_7392_(NorviNorEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTick;
        // For example, a boss at phase 3 gets 1.21 + 0.15 = 1.36, and non-bosses always start at
        // 1.21.
        float scale = MODEL_SCALE + (entity.isBoss() ? entity.getPhase() * 0.05F : 0.0F);
        // Shrinks as it fades out.
        scale *= 1.0F - entity.getFade() * 0.8F;

        pose.m_85836_();
        // Rotate 180° so the model faces the entity's heading.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_())));
        pose.m_85841_(scale, scale, scale);
        pose.m_85837_(0.0D, MODEL_Y_OFFSET, 0.0D);

        // The forward shift happens after the tilt, so it moves along the tilted axis.
        if (entity.isSitting()) {
            // Lowered and tilted into a seated pose.
            pose.m_85837_(0.0D, -0.34D, 0.0D);
            pose.m_252781_(Axis.f_252529_.m_252977_(-9.0F));
            pose.m_85837_(0.0D, 0.0D, 0.12D);
        }

        // The animation is applied after the seated adjustments, so any animation pose stacks on
        // top of sitting.
        applyAnimation(entity, pose, age);

        ObjMeshRenderer.render(pose, buffer.m_6299_(Sheets.m_110790_()),
                ObjMeshRenderer.model(modelFor(entity)), packedLight, 1.0F, 1.0F, 1.0F);

        // The belt is drawn before the pop so that it inherits the body's scale, seat and
        // animation transforms.
        if (entity.isSwingingBelt()) {
            renderBelt(entity, pose, buffer, packedLight, partialTick);
        }

        // Glowing eyes are skipped while invisible.
        if (entity.hasRedEyes() && !entity.m_20145_()) {
            renderEyes(entity, pose, buffer, age);
        }

        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffer, packedLight);
    }

    private ResourceLocation modelFor(NorviNorEntity entity) {
        // If a face has no entry, the CALM mesh is used.
        return FACE_MODELS.getOrDefault(entity.getFace(), FACE_MODELS.get(NorviNorFace.CALM));
    }

    /**
     * The body sways slowly by default; each animation id gets its own pose.
     */
    private void applyAnimation(NorviNorEntity entity, PoseStack pose, float age) {
        switch (entity.getAnimation()) {
            // Id 1 leans the body forward by a fixed 4 degrees and adds a small oscillating roll.
            case 1 -> {
                pose.m_252781_(Axis.f_252529_.m_252977_(4.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.28F) * 3.0F));
            }
            // Id 2 leans further, by 13 degrees, rolls faster with twice the amplitude, and bobs
            // upward by at most 0.05.
            case 2 -> {
                pose.m_252781_(Axis.f_252529_.m_252977_(13.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.55F) * 6.0F));
                pose.m_85837_(0.0D, Mth.m_14154_(Mth.m_14031_(age * 0.55F)) * 0.05D, 0.0D);
            }
            // Id 3 uses a single kick value for both the backward tilt (up to -22 degrees) and the
            // forward shift (up to 0.25), so the two stay in step.
            case 3 -> {
                float kick = Mth.m_14154_(Mth.m_14031_(age * 0.5F));
                pose.m_252781_(Axis.f_252529_.m_252977_(kick * -22.0F));
                pose.m_85837_(0.0D, 0.0D, kick * 0.25D);
            }
            // Id 4 squashes the body: at a crash value of 1, the x and z axes grow to 1.25 and the
            // y axis shrinks to 0.65.
            case 4 -> {
                float crash = Mth.m_14154_(Mth.m_14031_(age * 0.6F));
                pose.m_85841_(1.0F + crash * 0.25F, 1.0F - crash * 0.35F, 1.0F + crash * 0.25F);
            }
            default -> {
                pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.03F) * 1.4F));
                pose.m_85837_(0.0D, Mth.m_14031_(age * 0.05F) * 0.012D, 0.0D);
            }
        }
    }

    private void renderBelt(NorviNorEntity entity, PoseStack pose, MultiBufferSource buffer,
                            int packedLight, float partialTick) {
        // The belt uses its own push/pop so that the shoulder pivot does not shift the eyes drawn
        // afterwards.
        float progress = entity.beltProgress(partialTick);
        pose.m_85836_();
        // Pivot at the shoulder.
        pose.m_85837_(-0.36D, 1.35D, 0.1D);
        // A smoothstep ease with eased values 0 → 0, 0.25 → 0.156, 0.5 → 0.5 and 1 → 1, so the
        // swing starts and ends slowly.
        float eased = progress * progress * (3.0F - 2.0F * progress);
        // The swing runs from -130 degrees at eased 0 to 70 degrees at eased 1, while the roll
        // below goes from 18 to -12 degrees.
        pose.m_252781_(Axis.f_252529_.m_252977_(-130.0F + eased * 200.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(18.0F - eased * 30.0F));
        ObjMeshRenderer.render(pose, buffer.m_6299_(Sheets.m_110790_()),
                ObjMeshRenderer.model(BELT_MODEL), packedLight, 1.0F, 1.0F, 1.0F);
        pose.m_85849_();
    }

    private void renderEyes(NorviNorEntity entity, PoseStack pose, MultiBufferSource buffer, float age) {
        // Flicker quickens with the phase.
        float flicker = 0.65F + 0.35F * Mth.m_14154_(Mth.m_14031_(age * (0.1F + entity.getPhase() * 0.05F)));
        // At phase 0 the half size is 0.045, and at phase 2 it is about 0.0558.
        float half = EYE_SIZE * (1.0F + entity.getPhase() * 0.12F);
        VertexConsumer consumer = buffer.m_6299_(EYE_TYPE);
        PoseStack.Pose last = pose.m_85850_();
        // The side values -1 and 1 place the two eyes at x = -0.055 and x = +0.055.
        for (int side = -1; side <= 1; side += 2) {
            float x = side * EYE_SPACING;
            quad(last, consumer,
                    new Vec3(x - half, EYE_HEIGHT - half, EYE_FORWARD),
                    new Vec3(x + half, EYE_HEIGHT + half, EYE_FORWARD),
                    flicker);
        }
    }

    private void quad(PoseStack.Pose last, VertexConsumer consumer, Vec3 min, Vec3 max, float brightness) {
        float r = brightness;
        // Green and blue are 10% of red, so the eyes read as red at every brightness.
        float g = brightness * 0.1F;
        float b = brightness * 0.1F;
        // Both corners share EYE_FORWARD as z, so the quad lies flat in one plane. The UVs map the
        // whole texture, with v flipped so that v=1 is at the bottom edge.
        vertex(last, consumer, min.f_82479_, min.f_82480_, min.f_82481_, 0.0F, 1.0F, r, g, b);
        vertex(last, consumer, max.f_82479_, min.f_82480_, min.f_82481_, 1.0F, 1.0F, r, g, b);
        vertex(last, consumer, max.f_82479_, max.f_82480_, max.f_82481_, 1.0F, 0.0F, r, g, b);
        vertex(last, consumer, min.f_82479_, max.f_82480_, max.f_82481_, 0.0F, 0.0F, r, g, b);
    }

    private void vertex(PoseStack.Pose last, VertexConsumer consumer, double x, double y, double z,
                        float u, float v, float r, float g, float b) {
        // A fixed light constant is used instead of the entity's packedLight, so the eyes'
        // brightness does not follow the surrounding light. Every vertex gets the normal (0, 0,
        // -1).
        consumer.m_252986_(last.m_252922_(), (float) x, (float) y, (float) z)
                .m_85950_(r, g, b, 1.0F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728640)
                .m_252939_(last.m_252943_(), 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }
}
