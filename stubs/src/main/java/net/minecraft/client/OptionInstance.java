// Plain stand-in for Minecraft's OptionInstance, written from the mod's calls; not the real class.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T m_231551_() {
        return value;
    }

    public void m_231514_(T value) {
        this.value = value;
    }
}
