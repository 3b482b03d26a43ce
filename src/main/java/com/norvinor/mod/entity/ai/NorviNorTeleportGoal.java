/*
 * Moves her instantly near the nearest player within 48 blocks, at most once per cooldown whose
 * length depends on her mood. The start check counts the cooldown down; when it reaches zero, it
 * resets the cooldown and fires only if a player is near. The start step then runs once and the
 * goal ends. It claims no control flags, so other goals keep running alongside it.
 */
package com.norvinor.mod.entity.ai;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.event.JumpscareSystem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Teleports her around the nearest player on a mood-dependent cooldown: onto a ring at some
 * distance, behind the player, or away entirely.
 */
public class NorviNorTeleportGoal extends Goal {

    private final NorviNorEntity peace;
    private int cooldown;

    public NorviNorTeleportGoal(NorviNorEntity peace) {
        this.peace = peace;
        // The first blink comes 200 to 599 checks after creation.
        this.cooldown = 200 + peace.m_217043_().m_188503_(400);
        m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        // Returns before the countdown, so being pacified or told to stay pauses the cooldown
        // instead of draining it.
        if (peace.isPacified() || peace.shouldStay()) return false;

        if (--cooldown > 0) return false;
        // The cooldown is reset before the player check, so a countdown that ends with nobody near
        // waits a full new cooldown.
        cooldown = baseCooldown();
        return peace.m_9236_().m_45930_(peace, 48.0) != null;
    }

    /**
     * Cooldown for the current mood, plus up to half of it again at random.
     */
    private int baseCooldown() {
        int base = switch (peace.getMood()) {
            case CALM -> 900;
            case CURIOUS -> 700;
            case SUSPICIOUS -> 500;
            case ANGRY -> 320;
            case ENRAGED -> 200;
            case BOSS -> 90;
        };
        // For example, ANGRY gives 320 plus 0 to 160, so 320 to 480.
        return base + peace.m_217043_().m_188503_(base / 2 + 1);
    }

    @Override
    public boolean m_8045_() {
        return false; // One blink and done.
    }

    @Override
    public void m_8056_() {
        Player target = peace.m_9236_().m_45930_(peace, 48.0);
        if (target == null) return;
        int roll = peace.m_217043_().m_188503_(10);
        // Out of ten rolls, a boss goes behind the player on six and onto a ring 6 to 12 blocks
        // out on four. Others go onto a 24 to 44 block ring on four and a 10 to 18 block ring on
        // three. On two they go behind the player if at least SUSPICIOUS, and otherwise they
        // vanish.
        if (peace.isBoss()) { 
            if (roll < 6) peace.teleportBehind(target);
            else teleportRing(target, 6 + peace.m_217043_().m_188500_() * 6);
            return;
        }
        if (roll < 4) teleportRing(target, 24 + peace.m_217043_().m_188500_() * 20); 
        else if (roll < 7) teleportRing(target, 10 + peace.m_217043_().m_188500_() * 8);
        else if (roll < 9 && peace.getMood().ordinal() >= NorviNorMood.SUSPICIOUS.ordinal()) { 
            peace.teleportBehind(target);
            if (target instanceof ServerPlayer sp && peace.m_217043_().m_188501_() < 0.35f)
                JumpscareSystem.behindPlayer(sp, peace);
        } else peace.vanish();
    }

    private void teleportRing(Player target, double distance) {
        Level level = peace.m_9236_();
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = peace.m_217043_().m_188500_() * (Math.PI * 2d);
            double x = target.m_20185_() + Math.cos(angle) * distance;
            double z = target.m_20189_() + Math.sin(angle) * distance;
            // The ground scan starts four blocks above the player's height at the chosen point; if
            // none of the twelve angles finds ground, she stays where she is.
            BlockPos ground = findGround(level, BlockPos.m_274561_(x, target.m_20186_() + 4, z));
            if (ground != null) {
                peace.doTeleport(x, ground.m_123342_(), z);
                // Face the player.
                Vec3 toTarget = target.m_20182_().m_82546_(peace.m_20182_());
                // Turns the horizontal offset into a yaw: a player due +z gives atan2 of 90
                // degrees, minus 90, so a yaw of 0.
                peace.m_146922_((float) (Math.atan2(toTarget.f_82481_, toTarget.f_82479_) * (180 / Math.PI)) - 90);
                peace.m_5618_(peace.m_146908_());
                return;
            }
        }
    }

    /** Scans down up to twelve blocks for solid ground with two free blocks above it. */
    private BlockPos findGround(Level level, BlockPos waist) {
        BlockPos.MutableBlockPos pos = waist.m_122032_();
        for (int i = 0; i < 12; i++) {
            if (!level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && level.m_8055_(pos.m_6630_(2)).m_60795_()) {
                // Any non-air block counts as ground, and she is placed on the block above it.
                return pos.m_7494_().m_7949_();
            }
            pos.m_122184_(0, -1, 0);
            if (level.m_151570_(pos)) return null;
        }
        return null;
    }
}
