// Plain stand-in for Minecraft's MeleeAttackGoal, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Walks to the mob's target and hits it when in reach, once every 20 ticks. */
public class MeleeAttackGoal extends Goal {

    protected final PathfinderMob f_25540_;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = f_25540_.m_5448_();
        // Only life and attackability are checked here. Minecraft's goal checks this at most once
        // every 20 ticks, and it also needs a path to the target or the target within reach.
        return target != null && target.m_6084_() && f_25540_.m_6779_(target);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        if (!followingTargetEvenIfNotSeen && f_25540_.m_21573_().m_26571_()) return false;
        return f_25540_.m_6779_(target);
    }

    @Override
    public void m_8056_() {
        f_25540_.m_21573_().m_5624_(f_25540_.m_5448_(), speedModifier);
        ticksUntilNextPathRecalculation = 0;
        ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() {
        f_25540_.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) return;
        f_25540_.m_21563_().m_24960_(target, 30F, 30F);
        if (--ticksUntilNextPathRecalculation <= 0
                && (followingTargetEvenIfNotSeen || f_25540_.m_21574_().m_148306_(target))) {
            // The next repath is 4 to 10 ticks away. Minecraft adds more delay when the target is
            // far off or the path fails.
            ticksUntilNextPathRecalculation = 4 + f_25540_.m_217043_().m_188503_(7);
            f_25540_.m_21573_().m_5624_(target, speedModifier);
        }
        if (ticksUntilNextAttack > 0) ticksUntilNextAttack--;
        double reach = f_25540_.m_20205_() * 2.0F * f_25540_.m_20205_() * 2.0F + target.m_20205_();
        if (f_25540_.m_20280_(target) <= reach && ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = 20;
            f_25540_.m_6674_(InteractionHand.MAIN_HAND);
            f_25540_.m_7327_(target);
        }
    }
}
