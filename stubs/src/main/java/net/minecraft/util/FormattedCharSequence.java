// Plain stand-in for Minecraft's FormattedCharSequence, written from the mod's calls; not the real class.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A styled run of text, as screens draw it line by line. */
public interface FormattedCharSequence {
    String text();

    Style style();

    static FormattedCharSequence m_13714_(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String text() {
                return text;
            }

            @Override
            public Style style() {
                return style;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
