/*
 * Maps a corruption value to one of six moods, each carrying speed, hostility and attack damage.
 * fromCorruption yields only the first five, so BOSS comes only from byId or direct use. redEyes
 * and byId depend on the declaration order.
 */
package com.norvinor.mod.entity;

/**
 * La Peace's mood, with the movement speed, hostility and attack damage that go with it.
 * Higher corruption means a worse mood.
 */
public enum NorviNorMood {

    CALM(0.18, false, 0.0),
    CURIOUS(0.24, false, 0.0),
    SUSPICIOUS(0.30, false, 0.0),
    ANGRY(0.36, true, 6.0),
    ENRAGED(0.46, true, 9.0),
    /**
     * BOSS is slower than ENRAGED but hits harder.
     */
    BOSS(0.42, true, 12.0);

    public final double speed;
    public final boolean hostile;
    public final double attackDamage;

    NorviNorMood(double speed, boolean hostile, double attackDamage) {
        this.speed = speed;
        this.hostile = hostile;
        this.attackDamage = attackDamage;
    }

    public boolean redEyes() {
        // True for ANGRY, ENRAGED and BOSS.
        return this.ordinal() >= ANGRY.ordinal();
    }

    public static NorviNorMood byId(int id) {
        NorviNorMood[] all = values();
        // Out-of-range ids fall back to CALM, e.g. byId(6) or byId(-1).
        if (id < 0 || id >= all.length) return CALM;
        return all[id];
    }

    /**
     * Thresholds are tested from highest to lowest: 0.6 gives ANGRY, 0.1 gives CURIOUS. Negative
     * values and NaN fail every test and give CALM.
     */
    public static NorviNorMood fromCorruption(float corruption) {
        if (corruption >= 0.85f) return ENRAGED;
        if (corruption >= 0.55f) return ANGRY;
        if (corruption >= 0.30f) return SUSPICIOUS;
        if (corruption >= 0.10f) return CURIOUS;
        return CALM;
    }
}
