// Plain stand-in for Mojang's Window, written from the mod's calls; not the real class.
// There is no real window: it keeps a size, a GUI scale and a full-screen flag.
package com.mojang.blaze3d.platform;

public final class Window {
    private static long nextHandle = 1;

    private final long handle = nextHandle++;
    private final int width;
    private final int height;
    private final double guiScale;
    private boolean fullscreen;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long m_85439_() {
        return handle;
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    public double m_85449_() {
        return guiScale;
    }

    public int m_85445_() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    public int m_85446_() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }

    public boolean m_85440_() {
        return fullscreen;
    }

    public void m_85438_() {
        fullscreen = !fullscreen;
    }
}
