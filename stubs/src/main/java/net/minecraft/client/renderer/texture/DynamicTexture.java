// Plain stand-in for Minecraft's DynamicTexture, written from the mod's calls; not the real class.
// The texture owns its pixels; uploading only checks the pixels are there, since nothing is drawn.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        m_117985_();
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    public void m_117985_() {
        if (pixels == null) throw new IllegalStateException("texture has no pixels");
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
