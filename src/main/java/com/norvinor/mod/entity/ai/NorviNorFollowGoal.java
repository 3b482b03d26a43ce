/*
 * Keeps a friendly, non-boss entity near the nearest player within 32 blocks. The distances give
 * hysteresis: the goal starts and continues only beyond 3 blocks, but tick moves toward the player
 * only beyond 6 and idles in between. Looking updates every tick, while paths and animations
 * refresh every 10 ticks.
 */
package com.norvinor.mod.entity.ai;

import com.norvinor.mod.entity.NorviNorEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NorviNorFollowGoal extends Goal {

    private static final double START_FOLLOW = 6.0D;
    private static final double STOP_FOLLOW = 3.0D;
    private static final double TELEPORT_DISTANCE = 24.0D;

    private final NorviNorEntity peace;
    private Player following;
    private int repathCooldown;

    public NorviNorFollowGoal(NorviNorEntity peace) {
        this.peace = peace;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (peace.isBoss() || !peace.isFriendly()) return false;
        following = peace.m_9236_().m_45930_(peace, 32.0D);
        return following != null && peace.m_20280_(following) > STOP_FOLLOW * STOP_FOLLOW;
    }

    @Override
    public boolean m_8045_() {
        // The player chosen at start is re-checked here, not searched for again; it must still be
        // alive and in the same level.
        return following != null && following.m_6084_() && following.m_9236_() == peace.m_9236_() && peace.isFriendly()
                && !peace.isBoss() && peace.m_20280_(following) > STOP_FOLLOW * STOP_FOLLOW;
    }

    @Override
    public void m_8056_() {
        repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        following = null;
        peace.m_21573_().m_26573_();
        peace.setAnimation(NorviNorEntity.ANIM_IDLE);
    }

    @Override
    public void m_8037_() {
        if (following == null) return;
        peace.m_21563_().m_24960_(following, 30F, 30F);
        double distanceSq = peace.m_20280_(following);

        // repathCooldown starts at 0, so the first tick acts at once.
        if (--repathCooldown > 0) return;
        repathCooldown = 10;

        if (distanceSq > START_FOLLOW * START_FOLLOW) {
            peace.m_21573_().m_5624_(following, peace.getMood().speed + 0.06D);
            // Beyond 12 blocks (144 squared) the run animation plays; closer than that, walk.
            peace.setAnimation(distanceSq > 144.0D ? NorviNorEntity.ANIM_RUN : NorviNorEntity.ANIM_WALK);
        } else {
            peace.m_21573_().m_26573_();
            peace.setAnimation(NorviNorEntity.ANIM_IDLE);
        }
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
