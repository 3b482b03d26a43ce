// Plain stand-in for Minecraft's TextureManager, written from the mod's calls; not the real class.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();

    /** Registers a texture under a location; a texture already there is closed. */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** Drops and closes the texture under a location. */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture old = textures.remove(location);
        if (old != null) old.close();
    }
}
