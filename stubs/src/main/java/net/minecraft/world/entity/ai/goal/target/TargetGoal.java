// Plain stand-in for Minecraft's TargetGoal, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** Keeps the mob's target while it stays alive, attackable and within follow range. */
public abstract class TargetGoal extends Goal {

    protected final Mob f_26135_;
    protected final boolean f_26136_;
    @Nullable protected LivingEntity f_26137_;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.f_26135_ = mob;
        this.f_26136_ = mustSee;
    }

    protected double m_7623_() {
        var range = f_26135_.m_21051_(Attributes.f_22277_);
        return range == null ? 16.0 : range.m_22135_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null) target = f_26137_;
        // Unlike Minecraft's goal, this one has no team check, so a target on the mob's own team
        // is kept.
        if (target == null || !target.m_6084_() || !f_26135_.m_6779_(target)) return false;
        double range = m_7623_();
        if (f_26135_.m_20280_(target) > range * range) return false;
        if (f_26136_) {
            if (f_26135_.m_21574_().m_148306_(target)) unseenTicks = 0;
            else if (++unseenTicks > m_186073_(60)) return false;
        }
        f_26135_.m_6710_(target);
        return true;
    }

    @Override
    public void m_8056_() { unseenTicks = 0; }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        f_26137_ = null;
    }
}
