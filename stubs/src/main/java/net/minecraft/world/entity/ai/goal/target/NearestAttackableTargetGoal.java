// Plain stand-in for Minecraft's NearestAttackableTargetGoal, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Now and then (1 in randomInterval) targets the nearest attackable entity of a class in range. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {

    protected final Class<T> f_26048_;
    protected final int f_26049_;
    @Nullable protected LivingEntity f_26050_;
    @Nullable private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        // mustReach is ignored here. Minecraft passes it on, so a target is taken only when a path
        // can get near it.
        super(mob, mustSee);
        this.f_26048_ = targetType;
        this.f_26049_ = m_186073_(randomInterval);
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        m_26073_();
        return f_26050_ != null;
    }

    protected void m_26073_() {
        f_26050_ = null;
        double range = m_7623_();
        double best = range * range;
        for (T e : f_26135_.m_9236_().m_45976_(f_26048_, f_26135_.m_20191_().m_82377_(range, 4.0, range))) {
            if (e == f_26135_ || !e.m_6084_() || !f_26135_.m_6779_(e)) continue;
            if (selector != null && !selector.test(e)) continue;
            if (f_26136_ && !f_26135_.m_21574_().m_148306_(e)) continue;
            double d = f_26135_.m_20280_(e);
            if (d < best) {
                best = d;
                f_26050_ = e;
            }
        }
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
        f_26137_ = f_26050_;
        super.m_8056_();
    }
}
