// Plain stand-in for Minecraft's Font, written from the mod's calls; not the real class.
// Every character is 6 px wide (a 5 px glyph and 1 px of spacing); .
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** Word-wraps the text to lines no wider than maxWidth (a word longer than that is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        out.add(seq(line.toString()));
                        line.setLength(0);
                    }
                    out.add(seq(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    out.add(seq(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(seq(line.toString()));
        }
        return out;
    }

    private static FormattedCharSequence seq(String line) {
        return FormattedCharSequence.m_13714_(line, Style.f_131099_);
    }
}
