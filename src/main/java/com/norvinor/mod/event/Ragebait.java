package com.norvinor.mod.event;

import com.norvinor.mod.dialogue.Moments;
import com.norvinor.mod.entity.DumbbellEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.progression.DelayedTasks;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A bounded fury burst: La Peace turns angry, throws four staggered dumbbells at the target,
 * then tries a belt swing.
 */
public final class Ragebait {

    /**
     * Throws land at 20, 34, 48 and 62 ticks. The belt swing is scheduled at 20 + 4 * 14 + 20 =
     * 96.
     */
    private static final int THROWS = 4;
    private static final int THROW_GAP = 14;

    private Ragebait() {}

    /** Enrages La Peace and starts the assault on {@code target}. */
    public static void erupt(ServerLevel level, NorviNorEntity kai, LivingEntity target, ServerPlayer riser) {
        // A null target returns before Kai's face, mood or target is changed.
        if (target == null) return;
        kai.setFace(NorviNorFace.ANGRY);
        kai.setRedEyes(true);
        kai.setMood(NorviNorMood.ENRAGED);
        kai.setHappiness(-1.0F);
        kai.m_6710_(target);
        Moments.kai(level, kai, "rage");
        if (riser != null) {
            riser.m_5661_(Component.m_237115_("message.norvinor.kai_erupts")
                    .m_130940_(ChatFormatting.RED), true);
        }
        // Four dumbbells at the target, staggered.
        for (int i = 0; i < THROWS; i++) {
            final int delay = 20 + i * THROW_GAP;
            // Every scheduled task keeps a reference to Kai and the target. throwDumbbell
            // checks that both are still alive, since either may die during the delay.
            DelayedTasks.schedule(level.m_7654_(), delay, () -> throwDumbbell(level, kai, target));
        }
        // Then he swings the belt.
        DelayedTasks.schedule(level.m_7654_(), 20 + THROWS * THROW_GAP + 20, () ->
                swingBelt(level, kai, target, riser));
    }

    /** Throws one dumbbell at the target, lifted into an arc. */
    public static void throwDumbbell(ServerLevel level, NorviNorEntity kai, LivingEntity target) {
        if (!kai.m_6084_() || target == null || !target.m_6084_()) return;
        kai.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        kai.m_6674_(InteractionHand.MAIN_HAND);
        DumbbellEntity bar = new DumbbellEntity(level, kai);
        bar.m_6034_(kai.m_20185_(), kai.m_20188_() - 0.1, kai.m_20189_());
        // Aim at the target's mid-body, lifted more the farther away it is.
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(bar.m_20182_());
        // The lift grows linearly with to.m_165924_(). At 10, it adds 0.10 + 0.55 = 0.65 to the Y
        // component.
        double lift = 0.10 + to.m_165924_() * 0.055;
        bar.m_6686_(to.f_82479_, to.f_82480_ + lift, to.f_82481_, 1.15F, 3.0F);
        level.m_7967_(bar);
        level.m_5594_(null, kai.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    /** Starts a belt swing when close; the hit lands a few ticks later if the target is still within reach. */
    public static void swingBelt(ServerLevel level, NorviNorEntity kai, LivingEntity target, ServerPlayer riser) {
        if (!kai.m_6084_() || target == null || !target.m_6084_()) return;
        // The swing needs a distance of 6 or less to start but 4 or less to land, so a target that
        // backs off during the 8-tick delay escapes the hit.
        if (kai.m_20270_(target) > 6) return;
        kai.startBeltSwing();
        kai.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        // Land the sweep partway through the spin.
        DelayedTasks.schedule(level.m_7654_(), 8, () -> {
            // The target was checked for null before scheduling, so only liveness is checked again
            // here.
            if (!kai.m_6084_() || !target.m_6084_()) return;
            if (kai.m_20270_(target) > 4) return;
            target.m_6469_(level.m_269111_().m_269333_(kai), 1.0F);
            // The push points from Kai toward the target, so the hit drives the target away.
            // Y is fixed at 0.28.
            Vec3 push = target.m_20182_().m_82546_(kai.m_20182_()).m_82541_().m_82490_(0.45);
            target.m_5997_(push.f_82479_, 0.28, push.f_82481_);
            target.f_19864_ = true;
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12033_,
                    SoundSource.HOSTILE, 1.2F, 1.5F);
            Moments.kai(level, kai, "belt");
            if (riser != null) {
                riser.m_5661_(Component.m_237115_("message.norvinor.kai_belt")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
        });
    }
}
