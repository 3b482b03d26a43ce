/*
 * Holds her still and turns her to face a player 10 to 48 blocks away whom she can see, for up to
 * 140 ticks. After that she cannot start again for 220 start checks. The start check stores the
 * player for the tick and continue checks; stopping clears it and sets the cooldown.
 */
package com.norvinor.mod.entity.ai;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorMood;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Standing still and staring at a distant player she can see, for a limited time.
 */
public class NorviNorWatchGoal extends Goal {

    private static final int MAX_STARE = 140;
    private static final int COOLDOWN = 220;

    private final NorviNorEntity peace;
    private Player watched;
    private int ticks;
    private int cooldown;

    public NorviNorWatchGoal(NorviNorEntity peace) {
        this.peace = peace;
        m_7021_(EnumSet.of(Goal.Flag.LOOK, Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Not the boss, and not in a mood past suspicious.
        if (peace.isBoss()) return false;
        // The cooldown only counts down here, during start checks made while she is not the boss.
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        if (peace.getMood().ordinal() > NorviNorMood.SUSPICIOUS.ordinal()) return false;

        watched = peace.m_9236_().m_45930_(peace, 48.0);
        if (watched == null) return false;
        // Only stare from 10 to 48 blocks away, with the player in sight.
        double distSq = peace.m_20280_(watched);
        return distSq > 10 * 10 && distSq < 48 * 48 && peace.m_21574_().m_148306_(watched);
    }

    @Override
    public boolean m_8045_() {
        // Also ends early if the player comes within 8 blocks or her mood turns hostile.
        return watched != null
                && watched.m_6084_()
                && watched.m_9236_() == peace.m_9236_()
                && ticks < MAX_STARE
                && peace.m_20280_(watched) > 8 * 8
                && !peace.getMood().hostile;
    }

    @Override
    public void m_8056_() {
        ticks = 0;
        peace.m_21573_().m_26573_();
        peace.setAnimation(NorviNorEntity.ANIM_IDLE);
    }

    @Override
    public void m_8037_() {
        ticks++;
        peace.m_21573_().m_26573_();
        peace.m_20334_(0.0, peace.m_20184_().f_82480_, 0.0); // Keep only vertical motion.

        if (watched != null) {
            peace.m_7618_(EntityAnchorArgument.Anchor.EYES, watched.m_146892_());
            // Copies the yaw just set toward the player's eyes onto her body.
            peace.m_5618_(peace.m_146908_());
        }
    }

    @Override
    public void m_8041_() {
        watched = null;
        cooldown = COOLDOWN;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
