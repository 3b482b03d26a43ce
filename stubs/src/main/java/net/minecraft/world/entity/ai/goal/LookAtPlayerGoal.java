// Plain stand-in for Minecraft's LookAtPlayerGoal, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** With the given chance, looks at the nearest entity of a class within range for a while. */
public class LookAtPlayerGoal extends Goal {

    protected final Mob f_25512_;
    @Nullable protected LivingEntity f_25513_;
    protected final float f_25514_;
    private final float probability;
    protected final Class<? extends LivingEntity> f_25516_;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float range) {
        this(mob, lookAtType, range, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float range, float probability) {
        this.f_25512_ = mob;
        this.f_25516_ = lookAtType;
        this.f_25514_ = range;
        this.probability = probability;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= probability) return false;
        if (f_25512_.m_5448_() != null) f_25513_ = f_25512_.m_5448_();
        else {
            f_25513_ = null;
            double best = f_25514_ * f_25514_;
            for (LivingEntity e : f_25512_.m_9236_().m_45976_(f_25516_, f_25512_.m_20191_().m_82377_(f_25514_, 3.0, f_25514_))) {
                // Candidates here need not be in sight of the mob. Minecraft's goal picks only
                // among entities its mob can see.
                if (e == f_25512_ || !e.m_6084_()) continue;
                double d = f_25512_.m_20280_(e);
                if (d < best) {
                    best = d;
                    f_25513_ = e;
                }
            }
        }
        return f_25513_ != null;
    }

    @Override
    public boolean m_8045_() {
        return f_25513_ != null && f_25513_.m_6084_() && f_25512_.m_20280_(f_25513_) <= f_25514_ * f_25514_ && lookTime > 0;
    }

    @Override
    public void m_8056_() { lookTime = m_183277_(40 + f_25512_.m_217043_().m_188503_(40)); }

    @Override
    public void m_8041_() { f_25513_ = null; }

    @Override
    public void m_8037_() {
        if (f_25513_ == null || !f_25513_.m_6084_()) return;
        f_25512_.m_21563_().m_24950_(f_25513_.m_20185_(), f_25513_.m_20188_(), f_25513_.m_20189_(), 10F, 40F);
        lookTime--;
    }
}
