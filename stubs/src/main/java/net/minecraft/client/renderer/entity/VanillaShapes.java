// Helper of the stand-in renderers (not a Minecraft class): emits one textured quad, so a
// vanilla renderer asks its buffer for the layers it draws with, as the real one does.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

final class VanillaShapes {
    private VanillaShapes() {}

    static void quad(PoseStack pose, VertexConsumer consumer, float half, float height, int light) {
        PoseStack.Pose last = pose.m_85850_();
        float[][] corners = {{-half, 0, 0, 1}, {half, 0, 1, 1}, {half, height, 1, 0}, {-half, height, 0, 0}};
        for (float[] c : corners) {
            consumer.m_252986_(last.m_252922_(), c[0], c[1], 0f)
                    .m_85950_(1f, 1f, 1f, 1f)
                    .m_7421_(c[2], c[3])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(last.m_252943_(), 0f, 0f, 1f)
                    .m_5752_();
        }
    }

    /** A body layer and its glowing eyes layer, turned to the heading. */
    static void bodyAndEyes(PoseStack pose, MultiBufferSource buffer, float yaw, ResourceLocation body,
                            ResourceLocation eyes, float half, float height, int light) {
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        quad(pose, buffer.m_6299_(RenderType.m_110458_(body)), half, height, light);
        quad(pose, buffer.m_6299_(RenderType.m_110488_(eyes)), half, height, 0xF000F0);
        pose.m_85849_();
    }
}
