package com.norvinor.mod.entity;

import com.norvinor.mod.NorviNorMod;

import net.minecraft.resources.ResourceLocation;

/**
 * The faces La Peace can wear, in order:
 *
 *   calm -> confused -> angry -> terrifying -> transformed
 */
public enum NorviNorFace {

    /**
     * Order matters. byId indexes by declaration order, so reordering changes what stored ids
     * mean.
     */
    CALM("calm"),
    CONFUSED("confused"),
    ANGRY("angry"),
    TERRIFYING("terrifying"),
    TRANSFORMED("transformed");

    private final String variant;
    private final ResourceLocation texture;

    NorviNorFace(String variant) {
        this.variant = variant;
        // For example ANGRY gives textures/entity/la_peace/la_peace_angry.png.
        this.texture = NorviNorMod.id("textures/entity/la_peace/la_peace_" + variant + ".png");
    }

    public String variantName() {
        return variant;
    }

    /** Texture for this face. */
    public ResourceLocation texture() {
        return texture;
    }

    public static NorviNorFace byId(int id) {
        NorviNorFace[] all = values();
        // Out-of-range ids fall back to CALM instead of throwing.
        if (id < 0 || id >= all.length) return CALM;
        return all[id];
    }

    /** The face he should be wearing for a given mood; from 5 on he is always transformed. */
    public static NorviNorFace forMood(NorviNorMood mood, int phase) {
        // Checked before the mood, so a phase of 5 or more wins even for CALM.
        if (phase >= 5) return TRANSFORMED;
        return switch (mood) {
            case CALM, CURIOUS -> CALM;
            case SUSPICIOUS -> CONFUSED;
            case ANGRY -> ANGRY;
            case ENRAGED, BOSS -> TERRIFYING;
        };
    }
}
