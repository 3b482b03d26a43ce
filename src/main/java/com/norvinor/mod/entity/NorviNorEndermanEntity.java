package com.norvinor.mod.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A La Peace-shaped enderman. Neutral until provoked like any other enderman.
 */
public class NorviNorEndermanEntity extends EnderMan {

    public NorviNorEndermanEntity(EntityType<? extends NorviNorEndermanEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Static methods hide rather than override. Callers of EnderMan.m_32541_() still get the plain
     * values; only this class's version raises the three attributes.
     */
    public static AttributeSupplier.Builder m_32541_() {
        return EnderMan.m_32541_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22279_, 0.31D);
    }

    @Override
    public void m_32521_(BlockState state) {
        // Always carries the same block, whatever block it is handed; handed none, it carries none.
        super.m_32521_(state == null ? null : Blocks.f_50060_.m_49966_());
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        // super runs first, so the block set below is what remains after it.
        super.m_213945_(random, difficulty);
        // Spawns already carrying its block.
        m_32521_(Blocks.f_50060_.m_49966_());
    }
}
