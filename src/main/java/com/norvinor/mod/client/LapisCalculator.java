package com.norvinor.mod.client;

import com.norvinor.mod.client.gui.CalculatorOverlay;
import com.norvinor.mod.network.S2CEyeThrowPacket;

/**
 * Works out a target position from eye of lapis throws.
 *
 * Each throw handed over by the server carries a position and a heading. One
 * heading is not enough; the headings from two positions are intersected.
 */
public final class LapisCalculator
{
    private record Reading(double x, double z, float angle) {}

    /** Too short a baseline and the two headings are nearly parallel. */
    private static final double MIN_BASELINE = 30.0;

    private static final double MIN_ANGLE_DIFFERENCE = 0.4; // degrees

    private static Reading first;
    private static Reading second;

    /** x, z in blocks. Null while we have nothing honest to say. */
    private static int[] result;
    /**
     * problem is null exactly when result holds a position.
     */
    private static String problem = "throw an eye of lapis";

    private LapisCalculator() {}

    public static void record(S2CEyeThrowPacket packet)
    {
        Reading reading = new Reading(packet.x(), packet.z(), packet.angle());

        // Only the two latest throws are kept; a third pushes out the oldest.
        first = second;
        second = reading;

        solve();
        CalculatorOverlay.show();
    }

    public static void reset()
    {
        first = null;
        second = null;
        result = null;
        problem = "throw an eye of lapis";
    }

    public static int[] result() { return result; }
    public static String problem() { return problem; }
    /**
     * True after a single throw, even though no result exists yet.
     */
    public static boolean hasReading() { return second != null; }

    private static void solve()
    {
        result = null;

        if (first == null)
        {
            problem = "throw one more, further along";
            return;
        }

        // Throws at (0, 0) and (18, 24) are exactly 30 apart and pass.
        double baseline = Math.hypot(second.x - first.x, second.z - first.z);
        if (baseline < MIN_BASELINE)
        {
            problem = "walk further and throw again";
            return;
        }

        // Minecraft compass headings in degrees: 0 along +Z (south), increasing
        // clockwise seen from above. Converting to unit directions keeps the maths
        // to two cross products instead of angle wrap-around.
        double d1x = -Math.sin(Math.toRadians(first.angle));
        double d1z = Math.cos(Math.toRadians(first.angle));
        double d2x = -Math.sin(Math.toRadians(second.angle));
        double d2z = Math.cos(Math.toRadians(second.angle));

        // This is the sine of the angle between the headings, so opposite headings are rejected as
        // well as equal ones. The limit is sin 0.4° ≈ 0.007.
        double cross = d1x * d2z - d1z * d2x;
        if (Math.abs(cross) < Math.sin(Math.toRadians(MIN_ANGLE_DIFFERENCE)))
        {
            problem = "throws are too alike; move sideways";
            return;
        }

        // Intersect the two headings. A negative distance puts the target behind
        // the first throw, so it is treated as readings that disagree.
        double t = ((second.x - first.x) * d2z - (second.z - first.z) * d2x) / cross;
        if (t < 0.0)
        {
            problem = "readings disagree; throw again";
            return;
        }

        // Rounded to the nearest whole block.
        result = new int[] {
            (int) Math.round(first.x + t * d1x),
            (int) Math.round(first.z + t * d1z)
        };
        problem = null;
    }
}
