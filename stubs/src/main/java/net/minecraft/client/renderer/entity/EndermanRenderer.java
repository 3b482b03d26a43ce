// Plain stand-in for Minecraft's EndermanRenderer, written from the mod's calls; not the real class.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.EnderMan;

public class EndermanRenderer extends EntityRenderer<EnderMan> {
    private static final ResourceLocation SKIN = new ResourceLocation("textures/entity/enderman/enderman.png");
    private static final ResourceLocation EYES = new ResourceLocation("textures/entity/enderman/enderman_eyes.png");

    public EndermanRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5F;
    }

    @Override
    public ResourceLocation m_5478_(EnderMan enderman) {
        return SKIN;
    }

    @Override
    public void m_7392_(EnderMan enderman, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        // Draws one flat body quad and one eyes quad, unlike Minecraft's renderer, which draws the
        // enderman model and the block it carries.
        VanillaShapes.bodyAndEyes(pose, buffer, yaw, SKIN, EYES, 0.3F, 2.9F, light);
        super.m_7392_(enderman, yaw, partialTick, pose, buffer, light);
    }
}
