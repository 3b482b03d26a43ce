// Plain stand-in for Minecraft's EndCrystal, written from the mod's calls; not the real class.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A crystal that breaks with an explosion when hit. */
public class EndCrystal extends Entity {

    /**
     * This counter starts at 0, unlike Minecraft's crystal, where it starts at a random value.
     */
    public int f_31033_;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    public EndCrystal(Level level, double x, double y, double z) {
        this(EntityType.END_CRYSTAL, level);
        m_6034_(x, y, z);
    }

    @Override
    protected void m_8097_() { }

    @Override
    public void m_8119_() {
        f_31033_++;
        super.m_8119_();
    }

    @Override
    public boolean m_6087_() { return true; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (source.m_7639_() instanceof EnderDragon) return false;
        if (!m_213877_() && !m_9236_().f_46443_) {
            m_142687_(RemovalReason.KILLED);
            // The crystal explodes on any damage, even from another explosion, which Minecraft's
            // crystal does not do.
            m_9236_().m_254877_(this, null, null, m_20185_(), m_20186_(), m_20189_(), 6.0F, false,
                    Level.ExplosionInteraction.BLOCK);
        }
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    protected void m_7378_(CompoundTag tag) { }
}
