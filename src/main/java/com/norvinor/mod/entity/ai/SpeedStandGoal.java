/*
 * Walks her to the center of her stand spot's block and stops her once she is within 0.9 blocks
 * horizontally, for as long as a spot is set and she has no attack target. It claims only
 * movement, so looking stays free for other goals; the follow goal also yields while a spot is
 * set.
 */
package com.norvinor.mod.entity.ai;

import com.norvinor.mod.entity.SpeedEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Walks Speed to her marked stand spot and keeps her there while she has no attack target.
 */
public class SpeedStandGoal extends Goal {

    /** Horizontal radius within which she counts as on the mark. */
    private static final double ON_MARK = 0.9;

    private final SpeedEntity speed;
    private int repath;

    public SpeedStandGoal(SpeedEntity speed) {
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return speed.standSpot() != null && speed.m_5448_() == null;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        repath = 0;
    }

    @Override
    public void m_8041_() {
        speed.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        BlockPos mark = speed.standSpot();
        if (mark == null) return;

        Vec3 at = Vec3.m_82539_(mark);
        double dx = speed.m_20185_() - at.f_82479_, dz = speed.m_20189_() - at.f_82481_;
        // Height is ignored: standing at x 11.2, z 10.9 against a center of 10.5, 10.5 gives 0.49
        // + 0.16 = 0.65, under 0.81, so she is on the mark.
        if (dx * dx + dz * dz <= ON_MARK * ON_MARK) {
            speed.m_21573_().m_26573_();
            return;
        }

        if (--repath > 0) return;
        repath = 10;
        speed.m_21573_().m_26519_(at.f_82479_, at.f_82480_, at.f_82481_, 1.2);
    }
}
