// Plain stand-in for Minecraft's OverlayTexture, written from the mod's calls; not the real class.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** Packed overlay coordinates for "no hurt flash, no white flash": u 0, v 10. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
