// Plain stand-in for Minecraft's ThrowableProjectile, written from the mod's calls; not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flies along its motion with gravity and drag; each tick it checks the path for an entity and
 * then for a solid block, and reports the first hit.
 */
public abstract class ThrowableProjectile extends Projectile {

    /** A solid block on the path. */
    static final class BlockHit extends HitResult {
        BlockHit(Vec3 at) { super(at); }

        @Override
        public Type m_6662_() { return Type.BLOCK; }
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
    }

    protected float m_7139_() { return 0.03F; }

    @Override
    public void m_8119_() {
        m_6075_();
        Vec3 from = m_20182_();
        Vec3 motion = m_20184_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = null;
        if (!m_9236_().f_46443_) {
            double best = Double.MAX_VALUE;
            // Minecraft traces the exact path; this stub takes the nearest entity whose box meets
            // the widened swept box, then tests ceil(speed × 4) sample points for solid blocks, so
            // a speed of 1.5 gives 6 points.
            for (Entity e : m_9236_().m_45933_(this, new net.minecraft.world.phys.AABB(from, to).m_82400_(0.3 + m_20205_()))) {
                if (!m_5603_(e) || (e == m_19749_() && f_19797_ < 5)) continue;
                double d = e.m_20238_(from);
                if (d < best) {
                    best = d;
                    hit = new EntityHitResult(e, e.m_20182_());
                }
            }
            if (hit == null) {
                int steps = Math.max(1, (int) Math.ceil(motion.m_82553_() * 4));
                for (int i = 1; i <= steps; i++) {
                    Vec3 p = from.m_82549_(motion.m_82490_(i / (double) steps));
                    if (isSolidAt(p.f_82479_, p.f_82480_, p.f_82481_)) {
                        hit = new BlockHit(p);
                        break;
                    }
                }
            }
        }
        if (hit != null) {
            m_6532_(hit);
            if (m_213877_()) return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        Vec3 slowed = motion.m_82490_(m_20069_() ? 0.8 : 0.99);
        m_20256_(m_20068_() ? slowed : slowed.m_82520_(0, -m_7139_(), 0));
    }
}
