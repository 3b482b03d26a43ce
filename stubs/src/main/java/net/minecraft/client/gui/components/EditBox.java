// Plain stand-in for Minecraft's EditBox, written from the mod's calls; not the real class.
// Keeps its text: typed characters are appended, backspace removes the last one.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private BiFunction<String, Integer, FormattedCharSequence> formatter =
            (text, first) -> FormattedCharSequence.m_13714_(text, Style.f_131099_);

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String m_94155_() {
        return value;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93692_(true);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Accepts '§', which Minecraft rejects as not allowed in chat.
        if (!f_93623_ || !m_93696_() || c < ' ' || c == 127) return false;
        // Appends only at the end; Minecraft inserts at the cursor, replacing any selection.
        if (value.length() < maxLength) value += c;
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!f_93623_ || !m_93696_()) return false;
        // Only backspace is handled; Minecraft's box also handles delete, cursor keys and
        // clipboard shortcuts.
        if (key == 259) {
            if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
            return true;
        }
        return false;
    }

    /** Shows the hint while empty, otherwise the text through the formatter (widths only). */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null) {
            graphics.m_280614_(font, hint, m_252754_() + 4, m_252907_() + (height - 8) / 2, 0x707070, false);
        } else {
            graphics.m_280649_(font, formatter.apply(value, 0), m_252754_() + 4, m_252907_() + (height - 8) / 2, 0xE0E0E0, true);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.add(m_6035_());
    }
}
