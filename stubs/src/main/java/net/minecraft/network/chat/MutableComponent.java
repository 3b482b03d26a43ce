// Plain stand-in for Minecraft's MutableComponent, written from the mod's calls; not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public Style getStyle() {
        return style;
    }

    /** This part's own text, without the appended siblings. */
    private String ownText() {
        if (key == null) return literal;
        String pattern = Language.m_128107_().getOrDefault(key);
        try {
            return format(pattern);
        } catch (IllegalArgumentException e) {
            // A pattern that cannot be formatted yields the bare translation key here, while the
            // real class shows the looked-up pattern text unformatted.
            return key;
        }
    }

    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String kind = m.group(2);
            if (kind.equals("%")) {
                out.append('%');
                continue;
            }
            if (!kind.equals("s")) throw new IllegalArgumentException("Unsupported format: " + m.group());
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) throw new IllegalArgumentException("No argument " + index);
            Object arg = args[index];
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args.clone());
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return m_130940_(format);
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(c.literal, literal)
                && java.util.Objects.equals(c.key, key) && java.util.Arrays.equals(c.args, args)
                && c.siblings.equals(siblings) && c.style.equals(style);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(literal, key, siblings, style);
    }

    @Override
    public String toString() {
        return getString();
    }
}
