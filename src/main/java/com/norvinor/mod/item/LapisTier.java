/*
 * Defines a single tool tier that returns fixed numbers from each Tier method and uses
 * Items.f_42534_ as its one ingredient.
 */
package com.norvinor.mod.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum LapisTier implements Tier {
    LAPIS;

    @Override
    public int m_6609_() {
        return 620;
    }

    @Override
    public float m_6624_() {
        return 7.0F;
    }

    @Override
    public float m_6631_() {
        return 2.5F;
    }

    @Override
    public int m_6604_() {
        return 3;
    }

    @Override
    public int m_6601_() {
        return 26;
    }

    @Override
    public Ingredient m_6282_() {
        return Ingredient.m_43929_(Items.f_42534_);
    }

    public TagKey<Block> getTag() {
        return BlockTags.f_144285_;
    }
}
