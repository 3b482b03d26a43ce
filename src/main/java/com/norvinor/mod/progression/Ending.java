/*
 * Lists the possible endings, which byId looks up by ordinal.
 */
package com.norvinor.mod.progression;

public enum Ending {
    NONE,
    TRUE_PEACE,
    CHAOS,
    SECRET;

    public static Ending byId(int id) {
        Ending[] values = values();
        // Any id outside 0 to 3, such as -1 or 4, yields NONE instead of throwing.
        return id >= 0 && id < values.length ? values[id] : NONE;
    }
}
