// Plain stand-in for Minecraft's OptionInstance, written from the mod's calls; not the real class.
package net.minecraft.client;

import java.util.Objects;
import java.util.function.Consumer;

public class OptionInstance<T> {
    private T value;
    private final Consumer<T> onChange;

    public OptionInstance(T value) {
        this(value, v -> {});
    }

    /** onChange runs when a set changes the value (reading options.txt does not run it). */
    public OptionInstance(T value, Consumer<T> onChange) {
        this.value = value;
        this.onChange = onChange;
    }

    public T m_231551_() {
        return value;
    }

    public void m_231514_(T value) {
        if (Objects.equals(this.value, value)) return;
        this.value = value;
        onChange.accept(value);
    }

    /** Options reads options.txt through this. */
    void load(T value) {
        this.value = value;
    }
}
