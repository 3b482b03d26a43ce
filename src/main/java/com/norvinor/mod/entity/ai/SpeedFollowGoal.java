/*
 * Sends her after the nearest non-spectator player within 96 blocks once that player is at least
 * 10 blocks away. She stops when within 5 blocks or beyond 96, and the gap between the start and
 * stop distances keeps her from switching back and forth. Anything counted as busy blocks both
 * starting and continuing. While following she looks at the player every tick and re-paths every
 * ten ticks, starting on the first tick.
 */
package com.norvinor.mod.entity.ai;

import com.norvinor.mod.entity.SpeedEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Follows the nearest player once they are far enough away, until close again or too far.
 */
public class SpeedFollowGoal extends Goal {

    private static final double START = 10.0;
    private static final double STOP = 5.0;
    private static final double GIVE_UP = 96.0;

    private final SpeedEntity speed;
    private Player following;
    private int repath;

    public SpeedFollowGoal(SpeedEntity speed) {
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (busy()) return false;

        Player near = speed.m_9236_().m_45930_(speed, GIVE_UP);
        if (near == null || near.m_5833_()) return false;

        // Far enough to be worth the running.
        if (speed.m_20280_(near) < START * START) return false;
        following = near;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return following != null
                && following.m_6084_()
                && following.m_9236_() == speed.m_9236_()
                && !busy()
                && speed.m_20280_(following) > STOP * STOP
                && speed.m_20280_(following) < GIVE_UP * GIVE_UP;
    }

    private boolean busy() {
        return speed.m_5448_() != null
                || speed.isStaring()
                || speed.isTwerking()
                || speed.isDancing()
                // A stand spot outranks following.
                || speed.standSpot() != null;
    }

    @Override
    public void m_8056_() {
        repath = 0;
    }

    @Override
    public void m_8041_() {
        following = null;
        speed.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        speed.m_21563_().m_24960_(following, 30F, 30F);
        if (--repath > 0) return;
        repath = 10;

        // Run faster when far behind.
        double distance = speed.m_20270_(following);
        // Speed is 1.25 beyond 24 blocks and 1.0 otherwise; the distance is only measured when
        // re-pathing.
        speed.m_21573_().m_5624_(following, distance > 24 ? 1.25 : 1.0);
    }
}
