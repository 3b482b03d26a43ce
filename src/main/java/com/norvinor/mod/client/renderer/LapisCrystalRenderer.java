package com.norvinor.mod.client.renderer;

import com.norvinor.mod.NorviNorMod;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

/**
 * Draws a vanilla End Crystal with its textures swapped for the Lapis versions.
 * Each vanilla crystal render type is re-pointed at the Lapis texture at the
 * existing UVs; the rotation/bob comes from the vanilla renderer via {@code super}.
 */
public class LapisCrystalRenderer extends EndCrystalRenderer {

    private static final ResourceLocation SKIN = NorviNorMod.id("textures/entity/lapis_crystal/end_crystal.png");
    private static final ResourceLocation BEAM = NorviNorMod.id("textures/entity/lapis_crystal/end_crystal_beam.png");

    /**
     * No namespace is given, so these resolve under minecraft. The swap keys are built from them,
     * so they must name the same textures the super renderer draws with.
     */
    private static final ResourceLocation VANILLA_SKIN = new ResourceLocation("textures/entity/end_crystal/end_crystal.png");
    private static final ResourceLocation VANILLA_BEAM = new ResourceLocation("textures/entity/end_crystal/end_crystal_beam.png");

    /**
     * Key and replacement in each pair come from the same RenderType factory, so only the texture
     * location differs between them.
     */
    private final Retextured lapis = Retextured.builder()
            .swap(RenderType.m_110458_(VANILLA_SKIN), RenderType.m_110458_(SKIN))   // cube skin
            .swap(RenderType.m_110476_(VANILLA_BEAM), RenderType.m_110476_(BEAM))   // beam
            .fallbackTint(0.42F, 0.60F, 1.0F)
            .build();

    public LapisCrystalRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(EndCrystal crystal) {
        return SKIN;
    }

    @Override
    public void m_7392_(EndCrystal crystal, float yaw, float partialTicks, PoseStack stack, MultiBufferSource source, int light) {
        // The super call does all geometry and animation. Only the buffer source is replaced, so
        // every render type it asks for goes through the swap table.
        super.m_7392_(crystal, yaw, partialTicks, stack, lapis.wrap(source), light);
    }

    /**
     * Typed for EndCrystal, as the renderer is; it serves LapisCrystalEntity's type because that
     * entity is an EndCrystal subtype. The constructor reference fits the provider's single
     * Context argument.
     */
    public static EntityRendererProvider<EndCrystal> provider() {
        return LapisCrystalRenderer::new;
    }
}
