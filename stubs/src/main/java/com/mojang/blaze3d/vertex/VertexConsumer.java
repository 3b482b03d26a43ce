// Plain stand-in for Mojang's VertexConsumer, written from the mod's calls; not the real class.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_7122_(int u, int v);

    VertexConsumer m_7120_(int u, int v);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    void m_7404_(int r, int g, int b, int a);

    void m_141991_();

    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }

    default VertexConsumer m_86008_(int overlay) {
        return m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
    }

    default VertexConsumer m_85969_(int light) {
        return m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF);
    }

    default void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                         int overlay, int light, float nx, float ny, float nz) {
        m_5483_(x, y, z);
        m_85950_(r, g, b, a);
        m_7421_(u, v);
        m_86008_(overlay);
        m_85969_(light);
        m_5601_(nx, ny, nz);
        m_5752_();
    }

    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f p = matrix.transform(new Vector4f(x, y, z, 1f));
        return m_5483_(p.x(), p.y(), p.z());
    }

    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f n = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(n.x(), n.y(), n.z());
    }

    /** Emits the four vertices of a baked quad (8 ints each: x y z, colour, u v, light, normal). */
    default void m_85987_(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, int light, int overlay) {
        int[] data = quad.m_111303_();
        for (int s = 0; s + 8 <= data.length; s += 8) {
            Vector4f p = pose.m_252922_().transform(new Vector4f(Float.intBitsToFloat(data[s]),
                    Float.intBitsToFloat(data[s + 1]), Float.intBitsToFloat(data[s + 2]), 1f));
            int packed = data[s + 7];
            // Normals are unpacked from each vertex's own data here, whereas vanilla Minecraft
            // transforms the normal of the quad's face direction instead.
            Vector3f n = pose.m_252943_().transform(new Vector3f((byte) packed / 127f,
                    (byte) (packed >> 8) / 127f, (byte) (packed >> 16) / 127f));
            m_5954_(p.x(), p.y(), p.z(), r, g, b, 1f, Float.intBitsToFloat(data[s + 4]),
                    Float.intBitsToFloat(data[s + 5]), overlay, light, n.x(), n.y(), n.z());
        }
    }
}
