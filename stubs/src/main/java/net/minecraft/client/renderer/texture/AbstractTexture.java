// Plain stand-in for Minecraft's AbstractTexture, written from the mod's calls; not the real class.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {}
}
