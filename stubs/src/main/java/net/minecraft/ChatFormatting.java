// Plain stand-in for Minecraft's ChatFormatting, written from the mod's calls; not the real class.
package net.minecraft;

/**
 * Only some of the game's formatting codes are here, so ordinals differ from the game's enum,
 * where BLACK, DARK_BLUE and DARK_GREEN come before DARK_AQUA.
 */
public enum ChatFormatting {
    DARK_AQUA('3', false),
    DARK_RED('4', false),
    GOLD('6', false),
    GRAY('7', false),
    DARK_GRAY('8', false),
    BLUE('9', false),
    GREEN('a', false),
    AQUA('b', false),
    RED('c', false),
    LIGHT_PURPLE('d', false),
    YELLOW('e', false),
    WHITE('f', false),
    BOLD('l', true),
    ITALIC('o', true);

    private final char code;
    private final boolean format;

    ChatFormatting(char code, boolean format) {
        this.code = code;
        this.format = format;
    }

    public boolean isColor() {
        return !format;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
