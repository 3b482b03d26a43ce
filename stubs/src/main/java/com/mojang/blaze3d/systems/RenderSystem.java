// Plain stand-in for Mojang's RenderSystem, written from the mod's calls; not the real class.
// Nothing is drawn by the stand-in, so these calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void setShaderColor(float r, float g, float b, float a) {}
}
