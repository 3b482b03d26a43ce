// Plain stand-in for Minecraft's RegistryAccess, written from the mod's calls; not the real class.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** The registry for the key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrCreate(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>(key));
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> m_6632_(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }
}
