// Plain stand-in for Minecraft's ModelManager, written from the mod's calls; not the real class.
// The stand-in bakes no model files, so every location gives the empty missing model, as the
// real game does for a model it could not load.
package net.minecraft.client.resources.model;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private static final BakedModel MISSING = (state, side, random) -> List.of();
    private final Set<ResourceLocation> additional = new LinkedHashSet<>();

    /** The models registered to be loaded besides those of blocks and items (Forge's RegisterAdditional fills it). */
    public Set<ResourceLocation> additional() {
        return additional;
    }

    public BakedModel getModel(ResourceLocation location) {
        return MISSING;
    }
}
