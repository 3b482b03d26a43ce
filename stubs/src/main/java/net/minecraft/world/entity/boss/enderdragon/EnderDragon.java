// Plain stand-in for Minecraft's EnderDragon, written from the mod's calls; not the real class.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonPhaseInstance;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * A flying boss that works through phases around its fight origin: circling (holding pattern and
 * the other airborne phases), approaching, landing, sitting, taking off, and dying.
 */
public class EnderDragon extends Mob {

    private final EnderDragonPhaseManager phaseManager;
    private BlockPos fightOrigin = new BlockPos(0, 0, 0);

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        // Unlike Minecraft's dragon, this stub has no separate body-part entities.
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
        this.phaseManager = new EnderDragonPhaseManager(this);
    }

    public static AttributeSupplier.Builder m_31167_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 200.0);
    }

    public EnderDragonPhaseManager m_31157_() { return phaseManager; }

    public void m_287266_(BlockPos origin) { this.fightOrigin = origin; }


    /** The behaviour for a phase; used by the phase manager. */
    public DragonPhaseInstance createPhase(EnderDragonPhase<?> phase) {
        return new Behaviour(phase);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (m_21224_()) phaseManager.m_31416_(EnderDragonPhase.f_31386_);
    }

    /** Moves by the motion, then lets the current phase steer for the next tick; a crystal within 32 heals it. */
    @Override
    public void m_8107_() {
        // The dragon heals 1 every 10 ticks whenever any crystal is within 32 blocks. Minecraft's
        // dragon keeps a single nearest crystal, looks for one only now and then, and heals from
        // that crystal.
        if (!m_9236_().f_46443_ && f_19797_ % 10 == 0 && !m_21224_() && m_21223_() < m_21233_()
                && !m_9236_().m_45976_(EndCrystal.class, m_20191_().m_82400_(32.0)).isEmpty()) m_21153_(m_21223_() + 1.0F);
        Vec3 m = m_20184_();
        moveBy(m);
        if (m.m_82553_() > 0.01) {
            m_146922_((float) Math.toDegrees(Math.atan2(-m.f_82479_, m.f_82481_)));
            this.f_20883_ = m_146908_();
        }
        if (!m_9236_().f_46443_) phaseManager.m_31415_().m_6989_();
    }

    private int groundY() {
        return m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, fightOrigin.m_123341_(), fightOrigin.m_123343_());
    }

    /**
     * Velocity points straight at the point, capped at the given speed per tick. Minecraft's
     * dragon instead turns gradually and speeds up along its heading.
     */
    private void flyToward(double x, double y, double z, double speed) {
        Vec3 to = new Vec3(x - m_20185_(), y - m_20186_(), z - m_20189_());
        double len = to.m_82553_();
        m_20256_(len < 1.0E-3 ? Vec3.f_82478_ : to.m_82490_(Math.min(len, speed) / len));
    }

    private class Behaviour implements DragonPhaseInstance {
        private final EnderDragonPhase<?> phase;
        private int ticks;
        private float angle;

        Behaviour(EnderDragonPhase<?> phase) {
            this.phase = phase;
        }

        @Override
        public EnderDragonPhase<?> m_7309_() { return phase; }

        @Override
        public void m_7083_() {
            ticks = 0;
            angle = (float) Math.atan2(m_20189_() - fightOrigin.m_123343_(), m_20185_() - fightOrigin.m_123341_());
        }

        @Override
        public void m_6989_() {
            ticks++;
            double ox = fightOrigin.m_123341_() + 0.5, oz = fightOrigin.m_123343_() + 0.5;
            int ground = groundY();
            if (phase == EnderDragonPhase.f_31379_) {
                flyToward(ox, ground + 10, oz, 0.6);
                if (m_20275_(ox, ground + 10, oz) < 16) phaseManager.m_31416_(EnderDragonPhase.f_31380_);
            } else if (phase == EnderDragonPhase.f_31380_) {
                flyToward(ox, ground, oz, 0.3);
                if (m_20275_(ox, ground, oz) < 1.0) {
                    m_20256_(Vec3.f_82478_);
                    phaseManager.m_31416_(EnderDragonPhase.f_31383_);
                }
            } else if (phase == EnderDragonPhase.f_31383_) {
                m_20256_(Vec3.f_82478_);
                if (ticks > 100) phaseManager.m_31416_(EnderDragonPhase.f_31381_);
            } else if (phase == EnderDragonPhase.f_31382_ || phase == EnderDragonPhase.f_31384_) {
                m_20256_(Vec3.f_82478_);
                if (ticks > 40) phaseManager.m_31416_(EnderDragonPhase.f_31383_);
            } else if (phase == EnderDragonPhase.f_31381_) {
                flyToward(ox, ground + 20, oz, 0.4);
                if (m_20186_() >= ground + 19) phaseManager.m_31416_(EnderDragonPhase.f_31377_);
            } else if (phase == EnderDragonPhase.f_31386_) {
                m_20256_(new Vec3(0, 0.1, 0));
            } else if (phase == EnderDragonPhase.f_31387_) {
                m_20256_(Vec3.f_82478_);
            } else {
                // Every other phase circles the origin at radius 40. Minecraft gives its airborne
                // phases their own flight, such as the holding pattern's route of path nodes.
                angle += 0.02F;
                flyToward(ox + Math.cos(angle) * 40, ground + 20, oz + Math.sin(angle) * 40, 0.6);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("DragonPhase", phaseManager.m_31415_().m_7309_().m_31405_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("DragonPhase")) phaseManager.m_31416_(EnderDragonPhase.m_31398_(tag.m_128451_("DragonPhase")));
    }
}
