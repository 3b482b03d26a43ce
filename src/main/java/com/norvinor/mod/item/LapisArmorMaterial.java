/*
 * Defines a single armor material whose durability is a per-type base times 22 and whose
 * protection is looked up per type; every other method returns a fixed value.
 */
package com.norvinor.mod.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public enum LapisArmorMaterial implements ArmorMaterial {
    LAPIS;

    private static final int DURABILITY_MULTIPLIER = 22;
    /**
     * Both tables are read by type.ordinal(), so their entries must follow ArmorItem.Type's
     * ordinal order, and a type past index 3 would go out of bounds.
     */
    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};
    private static final int[] PROTECTION = {2, 6, 5, 2};

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // For example, index 0 (helmet) gives 11 × 22 = 242 and index 3 (boots) gives 13 × 22 = 286.
        return BASE_DURABILITY[type.ordinal()] * DURABILITY_MULTIPLIER;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Read straight from PROTECTION with no scaling, e.g. ordinal 1 yields 6.
        return PROTECTION[type.ordinal()];
    }

    @Override
    public int m_6646_() {
        return 25;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11673_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.m_43929_(Items.f_42534_);
    }

    @Override
    public String m_6082_() {
        return "norvinor:lapis";
    }

    @Override
    public float m_6651_() {
        return 0.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
