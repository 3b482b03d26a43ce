package com.norvinor.mod.story;

import com.norvinor.mod.progression.Stage;

/**
 * Every page of the notebook.
 *
 * Each entry names the stage that unlocks it; anything not yet reached stays hidden.
 *
 * Text is looked up under story.norvinor.&lt;key&gt;.
 */
public enum StoryEntry {

    /**
     * Declared in stage order. revealedBy() returns the first match, so each stage should unlock
     * at most one entry.
     */
    THE_BLUE_AND_THE_CLEAR ("blue_and_clear",  Stage.ARRIVAL),
    FIRST_STONE            ("first_stone",     Stage.LAPIS_FOUND),
    THE_WATCHER            ("the_watcher",     Stage.FIRST_SIGHTING),
    WHAT_WAS_CUT_OUT       ("what_was_cut_out", Stage.FIRST_DIAMOND),
    HE_REMEMBERS           ("he_remembers",    Stage.HOSTILE),
    THE_OTHER_ONE          ("the_other_one",   Stage.GUIDANCE_AVAILABLE),
    WHERE_HE_WAITS         ("where_he_waits",  Stage.COORDS_GIVEN),
    THE_FIGHT              ("the_fight",       Stage.BOSS_ENCOUNTER),
    WHAT_HE_GAVE           ("what_he_gave",    Stage.BOSS_DEFEATED),
    THE_QUIET              ("the_quiet",       Stage.PEACEFUL_WORLD),
    THE_LAST_RULE          ("the_last_rule",   Stage.DIAMOND_RULE_KNOWN),
    THE_BURNING            ("the_burning",     Stage.BURNING_DIAMONDS),
    REAL_PEACE             ("real_peace",      Stage.FINAL_EVENTS);

    private final String key;
    private final Stage unlocksAt;

    StoryEntry(String key, Stage unlocksAt) {
        this.key = key;
        this.unlocksAt = unlocksAt;
    }

    public String titleKey() {
        // For FIRST_STONE this gives "story.norvinor.first_stone.title"; the body key is the same
        // without ".title".
        return "story.norvinor." + key + ".title";
    }

    public String bodyKey() {
        return "story.norvinor." + key;
    }

    public Stage unlocksAt() {
        return unlocksAt;
    }

    public boolean isKnown(Stage stage) {
        // Inclusive: an entry is already known at its own unlock stage.
        return stage.atLeast(unlocksAt);
    }

    public boolean needsTheFight() {
        return this == THE_FIGHT || this == WHAT_HE_GAVE;
    }

    /** The entry revealed by reaching this stage, or null if the stage names none. */
    public static StoryEntry revealedBy(Stage stage) {
        // Linear scan in declaration order; null when no entry names this stage.
        for (StoryEntry entry : values()) {
            if (entry.unlocksAt == stage) return entry;
        }
        return null;
    }
}
