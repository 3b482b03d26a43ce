// Plain stand-in for Minecraft's TagKey, written from the mod's calls; not the real class.
package net.minecraft.tags;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag; it also keeps the ids of its members, so membership can be asked directly. */
public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = new LinkedHashSet<>();

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public ResourceLocation m_203868_() {
        return location;
    }

    /** Adds members by id ("oak_log" means "minecraft:oak_log"). */
    public TagKey<T> add(String... ids) {
        for (String id : ids) members.add(new ResourceLocation(id));
        return this;
    }

    public boolean contains(ResourceLocation id) {
        return id != null && members.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
