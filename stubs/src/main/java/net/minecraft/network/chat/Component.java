// Plain stand-in for Minecraft's Component, written from the mod's calls; not the real class.
package net.minecraft.network.chat;

/** Chat text. getString() gives the plain text, translations resolved; styles are kept but not printed. */
public interface Component {
    String getString();

    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }
}
