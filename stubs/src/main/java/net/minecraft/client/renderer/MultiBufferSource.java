// Plain stand-in for Minecraft's MultiBufferSource, written from the mod's calls; not the real class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);
}
