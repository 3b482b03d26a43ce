// Plain stand-in for Minecraft's Advancement, written from the mod's calls; not the real class.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;

    public Advancement(ResourceLocation id, List<String> criteria) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
    }

    public ResourceLocation getId() {
        return id;
    }

    public List<String> criteria() {
        return criteria;
    }

    @Override
    public String toString() {
        return "Advancement[" + id + "]";
    }
}
