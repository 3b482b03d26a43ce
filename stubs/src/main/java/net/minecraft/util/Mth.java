// Plain stand-in for Minecraft's Mth, written from the mod's calls; not the real class.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static float m_14154_(float value) {
        return Math.abs(value);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Linear step from start toward end by delta (0 gives start, 1 gives end). */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
