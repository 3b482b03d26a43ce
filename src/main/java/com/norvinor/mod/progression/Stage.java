package com.norvinor.mod.progression;

/**
 * Story stages, in strict order. Ordinal comparison is the whole point: the
 * mechanics compare against stage.
 */
public enum Stage {
    ARRIVAL,            // player has crossed the gate
    LAPIS_FOUND,        // first lapis mined
    FIRST_SIGHTING,     // first brief sighting of NorviNor
    FIRST_DIAMOND,      // first diamond mined
    HOSTILE,            // world corruption has reached a quarter of its maximum
    GUIDANCE_AVAILABLE, // world corruption has reached half of its maximum
    COORDS_GIVEN,       // NorviNor gave the player coordinates
    BOSS_ENCOUNTER,     // full duel started
    BOSS_DEFEATED,      // NorviNor killed
    PEACEFUL_WORLD,     // true peace state is active
    DIAMOND_RULE_KNOWN, // player learned that breaking diamonds is the way to perfect peace
    BURNING_DIAMONDS,   // player has started burning diamonds
    FINAL_EVENTS,       // true-peace ending is under way
    ENDING;             // the world has been resolved — nothing left to evolve

    /**
     * Ordering is by declaration order, so reordering the constants changes every stage check.
     */
    public boolean atLeast(Stage other) {
        return ordinal() >= other.ordinal();
    }

    public boolean below(Stage other) {
        return ordinal() < other.ordinal();
    }

    public static Stage byId(int id) {
        Stage[] all = values();
        // Ids are ordinals. An out-of-range id such as -1 or 14 falls back to ARRIVAL.
        return id < 0 || id >= all.length ? ARRIVAL : all[id];
    }
}
