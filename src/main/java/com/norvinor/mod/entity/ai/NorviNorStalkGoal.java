/*
 * Moves her toward the nearest player while that player is not looking at her with a clear view,
 * and freezes her while they are, unless her mood is angry or worse. The start check picks the
 * player and stores it in a field that the continue check, the tick and the look test all read,
 * and stopping clears it. Pathing is redone at most every ten ticks, and she halts at eight
 * blocks, or at two when hostile.
 */
package com.norvinor.mod.entity.ai;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorMood;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Closes in on the nearest player — freezing while being looked at, unless she is angry.
 */
public class NorviNorStalkGoal extends Goal {

    private static final double PREFERRED_DISTANCE = 8.0;

    private final NorviNorEntity peace;
    private Player target;
    private int repathCooldown;

    public NorviNorStalkGoal(NorviNorEntity peace) {
        this.peace = peace;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (peace.isBoss() || peace.isPacified() || peace.isFriendly()) return false;
        if (peace.getMood() == NorviNorMood.CALM) return false;

        // Only a player within 40 blocks and more than 3 blocks away starts the goal; the continue
        // check then keeps her on that player out to 50 blocks, whatever her mood becomes.
        target = peace.m_9236_().m_45930_(peace, 40.0);
        return target != null && peace.m_20280_(target) > 3.0 * 3.0;
    }

    @Override
    public boolean m_8045_() {
        return target != null
                && target.m_6084_()
                && target.m_9236_() == peace.m_9236_()
                && peace.m_20280_(target) < 50 * 50;
    }

    @Override
    public void m_8056_() {
        repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        target = null;
        peace.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (target == null) return;

        boolean watched = isLookedAt();
        double distSq = peace.m_20280_(target);
        NorviNorMood mood = peace.getMood();
        // Relies on the order of the moods: ANGRY and every mood declared after it count as
        // hostile and ignore being watched.
        boolean hostile = mood.ordinal() >= NorviNorMood.ANGRY.ordinal();

        peace.m_21563_().m_24960_(target, 30F, 30F);

        // Spotted and not provoked: freeze.
        if (watched && !hostile) {
            peace.m_21573_().m_26573_();
            peace.setAnimation(NorviNorEntity.ANIM_IDLE);
            // Keeps 20% of her horizontal speed each tick, so she slides to a stop; vertical
            // motion is untouched.
            peace.m_20256_(peace.m_20184_().m_82542_(0.2, 1.0, 0.2));

            // Occasionally — only when she is close, only rarely — step six blocks back.
            if (distSq < 16 && peace.m_217043_().m_188503_(60) == 0) {
                // Inside four blocks she has a one-in-sixty chance each tick; only the horizontal
                // part of the away vector is used, so the target point stays at her current
                // height.
                Vec3 away = peace.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                peace.m_21573_().m_26519_(
                        peace.m_20185_() + away.f_82479_ * 6,
                        peace.m_20186_(),
                        peace.m_20189_() + away.f_82481_ * 6,
                        mood.speed);
            }
            return;
        }

        // Not watched (or not caring): close the distance.
        if (--repathCooldown > 0) return;
        repathCooldown = 10;

        double stopAt = hostile ? 2.0 : PREFERRED_DISTANCE;
        if (distSq > stopAt * stopAt) {
            peace.m_21573_().m_5624_(target, mood.speed);
            peace.setAnimation(distSq > 20 * 20 ? NorviNorEntity.ANIM_RUN : NorviNorEntity.ANIM_WALK);
        } else {
            peace.m_21573_().m_26573_();
            peace.setAnimation(NorviNorEntity.ANIM_IDLE);
        }
    }

    /**
     * True if the player is facing her AND can see her.
     */
    private boolean isLookedAt() {
        if (target == null) return false;
        Vec3 facing = target.m_20252_(1.0F).m_82541_();
        Vec3 toHer = peace.m_20182_().m_82520_(0, peace.m_20206_() * 0.5, 0)
                .m_82546_(target.m_146892_()).m_82541_();
        // A dot product above 0.55 means her middle lies within roughly 57 degrees of the player's
        // view direction.
        if (facing.m_82526_(toHer) <= 0.55) return false;

        // Through a wall she cannot be seen, which means she is not watched.
        return peace.m_21574_().m_148306_(target);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
