/*
 * An end crystal that ignores damage caused by any ender dragon, including subclasses, and is
 * destroyed by the first other hit it accepts. The hurt override replaces the parent's handling.
 * Invulnerable sources are checked first, then dragon-caused sources. Then, only on the server and
 * only once, the crystal is removed and explodes.
 */
package com.norvinor.mod.entity;

import com.norvinor.mod.registry.ModEntities;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;

/**
 * An end crystal that a dragon cannot break.
 */
public class LapisCrystalEntity extends EndCrystal {

    public LapisCrystalEntity(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
    }

    public LapisCrystalEntity(Level level, double x, double y, double z) {
        // Places a newly built crystal at the given coordinates.
        this(ModEntities.LAPIS_CRYSTAL.get(), level);
        m_6034_(x, y, z);
    }

    /** Any hit not from a dragon destroys it, exploding unless the hit was itself an explosion. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (source.m_7639_() instanceof EnderDragon) return false;

        // The removal check stops a second hit from exploding again, and the level flag keeps
        // removal and explosion off the client.
        if (!m_213877_() && !m_9236_().f_46443_) {
            m_142687_(Entity.RemovalReason.KILLED);
            if (!source.m_269533_(DamageTypeTags.f_268415_)) {
                // Power 6 with interaction NONE, so the blast breaks no blocks.
                m_9236_().m_254877_(this, null, null, m_20185_(), m_20186_(), m_20189_(), 6.0F, false, Level.ExplosionInteraction.NONE);
            }
        }
        // Reports the hit as taken even when nothing was done here.
        return true;
    }
}
