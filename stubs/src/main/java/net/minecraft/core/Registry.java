// Plain stand-in for Minecraft's Registry, written from the mod's calls; not the real class.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public T register(ResourceLocation id, T value) {
        // A repeated id replaces the old entry; Minecraft's registry throws instead.
        entries.put(id, value);
        return value;
    }

    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id));
    }
}
