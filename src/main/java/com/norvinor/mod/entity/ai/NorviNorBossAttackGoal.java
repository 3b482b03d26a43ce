/*
 * Drives a boss-mode entity against its living target. Each tick it looks at and chases the
 * target, strikes in melee when in reach and off cooldown, and otherwise uses a special move once
 * a second cooldown runs out. Both cooldowns are counted down in tick and get shorter as the boss
 * phase rises. The special is a horizontal lunge with a possible hit or, from phase 4, sometimes a
 * shockwave that damages and knocks back every other living entity nearby.
 */
package com.norvinor.mod.entity.ai;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NorviNorBossAttackGoal extends Goal {

    private final NorviNorEntity boss;
    private int attackCooldown;
    private int specialCooldown;

    public NorviNorBossAttackGoal(NorviNorEntity boss) {
        this.boss = boss;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return boss.isBoss() && boss.m_5448_() != null && boss.m_5448_().m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        // The first melee may come after 20 ticks and the first special after 100.
        attackCooldown = 20;
        specialCooldown = 100;
    }

    @Override
    public void m_8041_() {
        boss.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = boss.m_5448_();
        if (target == null) return;
        boss.m_21563_().m_24960_(target, 30F, 30F);

        double distanceSq = boss.m_20280_(target);
        int phase = boss.getPhase();

        // Chase speed rises by 0.04 per phase on top of the mood speed.
        boss.m_21573_().m_5624_(target, boss.getMood().speed + 0.04D * phase);

        if (attackCooldown > 0) attackCooldown--;
        if (specialCooldown > 0) specialCooldown--;

        // Reach is compared squared. For a boss of width 1 and a target of width 0.6, reach is
        // 2.6, so a hit needs distanceSq <= 6.76.
        double reach = boss.m_20205_() * 2.0D + target.m_20205_();
        if (distanceSq <= reach * reach && attackCooldown <= 0) {
            // Phase 3 gives 14 ticks, and from phase 6 the floor of 8 applies. The return means a
            // melee tick never also fires a special.
            attackCooldown = Math.max(8, 20 - phase * 2);
            boss.m_7327_(target);
            return;
        }

        // Higher phases shorten the special cooldown; from phase 4 the special
        // may be a shockwave instead of a leap.
        if (specialCooldown <= 0) {
            // Phase 2 gives 130 ticks; at phase 5, 180 - 125 = 55 is raised to the floor of 60.
            specialCooldown = Math.max(60, 180 - phase * 25);
            if (phase >= 4 && boss.m_217043_().m_188499_()) {
                shockwave();
            } else {
                teleportStrike(target);
            }
        }
    }

    private void teleportStrike(LivingEntity target) {
        Vec3 dir = target.m_20182_().m_82546_(boss.m_20182_());
        Vec3 flat = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
        // A near-zero horizontal offset is left unscaled so a zero vector is never normalised.
        // Otherwise speed is 0.15 per block of distance, capped at 1.2: 4 blocks gives 0.6, and 10
        // blocks gives 1.2.
        if (flat.m_82556_() > 1.0E-4D) {
            flat = flat.m_82541_().m_82490_(Math.min(1.2D, 0.15D * flat.m_82553_()));
        }
        boss.m_20334_(flat.f_82479_, 0.45D, flat.f_82481_);
        boss.f_19812_ = true;
        boss.setAnimation(NorviNorEntity.ANIM_ATTACK);
        // Distance is measured before the new velocity has moved the boss. The extra hit therefore
        // lands only if the target is already within 3 blocks (9 squared).
        if (boss.m_20280_(target) < 9.0D) {
            boss.m_7327_(target);
        }
    }

    private void shockwave() {
        Level level = boss.m_9236_();
        level.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), ModSounds.VOICE_NORVINOR_ANGRY.get(),
                SoundSource.HOSTILE, 1.4F, 0.7F);
        boss.setAnimation(NorviNorEntity.ANIM_ATTACK);
        AABB area = boss.m_20191_().m_82400_(6.0D);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, area,
                e -> e != boss && e.m_6084_())) {
            // Damage is 4 plus 2 per phase, which is 12 at phase 4. Each victim is pushed away
            // from the boss at 0.9 horizontally, with a fixed 0.45 upward.
            living.m_6469_(boss.m_269291_().m_269333_(boss), 4.0F + boss.getPhase() * 2.0F);
            Vec3 push = living.m_20182_().m_82546_(boss.m_20182_()).m_82541_().m_82490_(0.9D);
            living.m_5997_(push.f_82479_, 0.45D, push.f_82481_);
            living.f_19864_ = true;
        }
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
