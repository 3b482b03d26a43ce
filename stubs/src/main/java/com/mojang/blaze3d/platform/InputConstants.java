// Plain stand-in for Mojang's InputConstants, written from the mod's calls; not the real class.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    /** Key codes currently held, as the host reports them through the Window. */
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private InputConstants() {}

    /** Whether the key is held in the given window. */
    public static boolean m_84830_(long window, int key) {
        return HELD.contains(key);
    }

    /** Host side: records a key as pressed or released. */
    public static void setHeld(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    /** A key of some type, with the name the player sees ("V", "F3", "Space"). */
    public record Key(Type type, int value) {
        public String displayName() {
            if (type == Type.MOUSE) return "Button " + (value + 1);
            if ((value >= 65 && value <= 90) || (value >= 48 && value <= 57)) return String.valueOf((char) value);
            if (value >= 290 && value <= 314) return "F" + (value - 289);
            return switch (value) {
                case 32 -> "Space";
                case 256 -> "Escape";
                case 257 -> "Enter";
                case 258 -> "Tab";
                case 259 -> "Backspace";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                default -> "Key " + value;
            };
        }
    }
}
