// Plain stand-in for Minecraft's EndCrystalRenderer, written from the mod's calls; not the real class.
// Spins and bobs the crystal and draws it with the vanilla end-crystal skin layer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

public class EndCrystalRenderer extends EntityRenderer<EndCrystal> {
    private static final ResourceLocation SKIN = new ResourceLocation("textures/entity/end_crystal/end_crystal.png");

    public EndCrystalRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.5F;
    }

    @Override
    public ResourceLocation m_5478_(EndCrystal crystal) {
        return SKIN;
    }

    @Override
    public void m_7392_(EndCrystal crystal, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        float age = crystal.f_19797_ + partialTick;
        pose.m_85836_();
        pose.m_85837_(0.0D, 0.5D + Math.sin(age * 0.2D) * 0.25D, 0.0D);
        pose.m_252781_(Axis.f_252436_.m_252977_(age * 3.0F));
        VanillaShapes.quad(pose, buffer.m_6299_(RenderType.m_110458_(SKIN)), 0.5F, 1.0F, light);
        pose.m_85849_();
        super.m_7392_(crystal, yaw, partialTick, pose, buffer, light);
    }
}
