package com.norvinor.mod.client.renderer;

import com.norvinor.mod.NorviNorMod;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/**
 * Re-paints the vanilla Ender Dragon with the Lapis skin, body, explosion and
 * eyes, across the render types the dragon uses. All via {@link Retextured},
 * so the vanilla model is reused as-is.
 */
public class LapisDragonRenderer extends EnderDragonRenderer {

    private static final ResourceLocation BODY = NorviNorMod.id("textures/entity/lapis_dragon/dragon.png");
    private static final ResourceLocation EXPLODING = NorviNorMod.id("textures/entity/lapis_dragon/dragon_exploding.png");
    private static final ResourceLocation EYES = NorviNorMod.id("textures/entity/lapis_dragon/dragon_eyes.png");

    /**
     * These use the default namespace and are the keys the swaps below are matched against.
     */
    private static final ResourceLocation VANILLA_BODY = new ResourceLocation("textures/entity/enderdragon/dragon.png");
    private static final ResourceLocation VANILLA_EXPLODING = new ResourceLocation("textures/entity/enderdragon/dragon_exploding.png");
    private static final ResourceLocation VANILLA_EYES = new ResourceLocation("textures/entity/enderdragon/dragon_eyes.png");

    /**
     * The eyes, explosion and decal entries use factories other than the body's. Each key must be
     * built with the same factory and location the super renderer uses for that pass. The death
     * decal is drawn with the body texture, so BODY has two entries, one under each factory it
     * appears with.
     */
    private final Retextured lapis = Retextured.builder()
            .swap(RenderType.m_110458_(VANILLA_BODY), RenderType.m_110458_(BODY))         // body
            .swap(RenderType.m_110479_(VANILLA_EXPLODING), RenderType.m_110479_(EXPLODING)) // death explosion
            .swap(RenderType.m_110488_(VANILLA_EYES), RenderType.m_110488_(EYES))         // eyes
            .swap(RenderType.m_173235_(VANILLA_BODY), RenderType.m_173235_(BODY))         // death decal over the explosion
            .fallbackTint(0.42F, 0.60F, 1.0F)
            .build();

    public LapisDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Compares two calls for one location by identity, so true means the factory returns a
        // shared instance. The result is only logged and changes nothing.
        boolean safe = RenderType.m_110458_(VANILLA_BODY) == RenderType.m_110458_(VANILLA_BODY);
        // Written once per renderer construction, at info level.
        NorviNorMod.LOG.info("Lapis dragon renderer ready; render types cached: {}", safe);
    }

    @Override
    public ResourceLocation m_5478_(EnderDragon dragon) {
        // Returns the body texture for every dragon, whatever its state.
        return BODY;
    }

    @Override
    public void m_7392_(EnderDragon dragon, float yaw, float partialTicks, PoseStack stack, MultiBufferSource source, int light) {
        // Wrap whatever RenderType the vanilla dragon asks for, so the body
        // and the eyes are caught too.
        super.m_7392_(dragon, yaw, partialTicks, stack, lapis.wrap(source), light);
    }

    /**
     * Typed for EnderDragon, as the renderer is; it serves LapisDragonEntity's type because that
     * entity is an EnderDragon subtype.
     */
    public static EntityRendererProvider<EnderDragon> provider() {
        return LapisDragonRenderer::new;
    }
}
