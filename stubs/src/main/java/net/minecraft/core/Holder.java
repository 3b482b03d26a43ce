// Plain stand-in for Minecraft's Holder, written from the mod's calls; not the real class.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    static <T> Holder<T> direct(T value) {
        return of(null, value);
    }

    static <T> Holder<T> of(ResourceKey<T> key, T value) {
        return new Holder<>() {
            @Override
            public T m_203334_() {
                return value;
            }

            @Override
            public Optional<ResourceKey<T>> m_203543_() {
                return Optional.ofNullable(key);
            }
        };
    }
}
