// Plain stand-in for Minecraft's EnderDragonRenderer, written from the mod's calls; not the real class.
// Turns the dragon to its heading and draws its body and eyes layers, and while it dies the
// explosion and body-decal layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonRenderer extends EntityRenderer<EnderDragon> {
    private static final ResourceLocation BODY = new ResourceLocation("textures/entity/enderdragon/dragon.png");
    private static final ResourceLocation EYES = new ResourceLocation("textures/entity/enderdragon/dragon_eyes.png");
    private static final ResourceLocation EXPLODING = new ResourceLocation("textures/entity/enderdragon/dragon_exploding.png");

    public EnderDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5F;
    }

    @Override
    public ResourceLocation m_5478_(EnderDragon dragon) {
        return BODY;
    }

    @Override
    public void m_7392_(EnderDragon dragon, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        if (dragon.m_21224_()) {
            // Dying: the body dissolves into the explosion texture, with the body laid over it as a decal.
            VanillaShapes.quad(pose, buffer.m_6299_(RenderType.m_110479_(EXPLODING)), 4.0F, 3.0F, light);
            VanillaShapes.quad(pose, buffer.m_6299_(RenderType.m_173235_(BODY)), 4.0F, 3.0F, light);
        }
        VanillaShapes.bodyAndEyes(pose, buffer, yaw, BODY, EYES, 4.0F, 3.0F, light);
        super.m_7392_(dragon, yaw, partialTick, pose, buffer, light);
    }
}
