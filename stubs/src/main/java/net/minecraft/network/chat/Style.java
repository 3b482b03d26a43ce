// Plain stand-in for Minecraft's Style, written from the mod's calls; not the real class.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** Immutable text style: colour, bold, italic, underlined, click action. */
public final class Style {
    public static final Style f_131099_ = new Style(null, false, false, false, null);

    private final ChatFormatting color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final ClickEvent clickEvent;

    private Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
    }

    public Style m_131140_(ChatFormatting newColor) {
        return new Style(newColor, bold, italic, underlined, clickEvent);
    }

    public Style m_131162_(Boolean on) {
        // A null on/off value means false here, while Minecraft keeps it unset so the style
        // inherits underlining.
        return new Style(color, bold, italic, on != null && on, clickEvent);
    }

    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, italic, underlined, event);
    }

    /** A colour replaces the colour; BOLD and ITALIC switch those on. */
    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return m_131140_(format);
        return new Style(color, bold || format == ChatFormatting.BOLD, italic || format == ChatFormatting.ITALIC,
                underlined, clickEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && s.bold == bold && s.italic == italic
                && s.underlined == underlined && Objects.equals(s.clickEvent, clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, clickEvent);
    }
}
