// Plain stand-in for Minecraft's EnderDragonRenderer, written from the mod's calls; not the real class.
// Turns the dragon to its heading and draws its body and eyes layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonRenderer extends EntityRenderer<EnderDragon> {
    private static final ResourceLocation BODY = new ResourceLocation("textures/entity/enderdragon/dragon.png");
    private static final ResourceLocation EYES = new ResourceLocation("textures/entity/enderdragon/dragon_eyes.png");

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
        VanillaShapes.bodyAndEyes(pose, buffer, yaw, BODY, EYES, 4.0F, 3.0F, light);
        super.m_7392_(dragon, yaw, partialTick, pose, buffer, light);
    }
}
