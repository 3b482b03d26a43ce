package com.norvinor.mod.client;

import net.minecraft.client.Minecraft;

/**
 * The speedrun clock. Armed by the player, started once the player exists in the world, and
 * stopped by {@link #finish()}.
 */
public final class Speedrun {
    private Speedrun() {}

    private static boolean armed;
    private static long startedAt;
    private static long finishedAt;

    public static void arm() {
        // Re-arming clears both times, so it always starts a fresh run.
        disarm();
        armed = true;
    }

    public static void disarm() {
        armed = false;
        startedAt = 0;
        finishedAt = 0;
    }

    public static boolean armed() {
        return armed;
    }

    /** Called every client tick. */
    public static void tick() {
        if (!armed || finishedAt != 0) return;
        // The start time is taken on the first tick after arming where the player exists.
        if (startedAt == 0 && Minecraft.m_91087_().f_91074_ != null) {
            // The run starts once the player exists.
            startedAt = System.currentTimeMillis();
        }
    }

    /** Stops the clock. */
    public static void finish() {
        // Does nothing unless started and not yet finished, so the first finish wins.
        if (armed && startedAt != 0 && finishedAt == 0) {
            finishedAt = System.currentTimeMillis();
        }
    }

    public static boolean running() {
        return armed && startedAt != 0 && finishedAt == 0;
    }

    public static boolean finished() {
        return finishedAt != 0;
    }

    public static String elapsed() {
        // 0 stands for "not started".
        if (startedAt == 0) return "0:00.000";
        // Math.max keeps a backwards clock at zero. 3,723,456 ms gives "1:02:03.456"; 83,456 ms
        // gives "1:23.456".
        long ms = Math.max(0, (finishedAt != 0 ? finishedAt : System.currentTimeMillis()) - startedAt);
        long h = ms / 3_600_000;
        long m = ms / 60_000 % 60;
        long s = ms / 1_000 % 60;
        long r = ms % 1_000;
        if (h > 0) return String.format("%d:%02d:%02d.%03d", h, m, s, r);
        return String.format("%d:%02d.%03d", m, s, r);
    }
}
