// Plain stand-in for Mojang's NativeImage, written from the mod's calls; not the real class.
// Pixels are kept in an int array in ABGR order, as the real class stores them.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG (or any image ImageIO knows). */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not a readable image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        int[] argb = img.getRGB(0, 0, out.width, out.height, null, 0, out.width);
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            out.pixels[i] = (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
        }
        return out;
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    public void m_84988_(int x, int y, int abgr) {
        check();
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside " + width + "x" + height);
        pixels[y * width + x] = abgr;
    }


    /** Copies another image of the same size into this one. */
    public void m_85054_(NativeImage other) {
        check();
        if (other.width != width || other.height != height)
            throw new IllegalArgumentException("image sizes differ");
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
    }

    private void check() {
        if (pixels == null) throw new IllegalStateException("image is closed");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
