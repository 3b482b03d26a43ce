package com.norvinor.mod.event;

import com.norvinor.mod.dialogue.Moments;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Speed's mood-driven behaviour around nearby players: begging for diamonds,
 * barking when his requests keep being ignored, the my-mom line when he is in a
 * bad mood and the player has nothing, and twerking when he is happy.
 */
public final class SpeedMoods {

    private SpeedMoods() {}

    /**
     * Checks run only on ticks divisible by this, so each player is considered at most once every
     * 60 ticks.
     */
    private static final int CHECK_INTERVAL = 60;
    private static final int QUIET_TICKS = 700;
    private static final int DANCE_TICKS = 120;
    /** Ignored requests before he barks. */
    private static final int PATIENCE = 3;
    private static final Map<UUID, Long> LAST_BIT = new HashMap<>();
    /** Ignored requests since he last got his way, per player. */
    private static final Map<UUID, Integer> IGNORED = new HashMap<>();

    /** The my-mom line gets a long gap between tellings. */
    private static final int MY_MOM_GAP = 20 * 60 * 10;
    /**
     * 20 * 60 * 10 = 12000 ticks, ten minutes at twenty ticks a second. Keyed by player and shared
     * by begging and homeless.
     */
    private static final Map<UUID, Long> LAST_MY_MOM = new HashMap<>();

    private static boolean mayTellMyMom(ServerPlayer player, long now) {
        Long last = LAST_MY_MOM.get(player.m_20148_());
        // A stored time later than now fails the now >= last test and does not block. Passing
        // records now, so a call that returns true uses up the turn.
        if (last != null && now >= last && now - last < MY_MOM_GAP) return false;
        LAST_MY_MOM.put(player.m_20148_(), now);
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so the check runs once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % CHECK_INTERVAL != 0) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) consider(player);
    }

    private static void consider(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Only the first SpeedEntity found within 20 blocks of the player's box is considered; any
        // others nearby are ignored for this player.
        SpeedEntity speed = level
                .m_45976_(SpeedEntity.class, player.m_20191_().m_82400_(20))
                .stream().findFirst().orElse(null);
        if (speed == null || speed.isEnraged()) return;
        if (speed.standSpot() != null) return;
        long now = level.m_46467_();
        Long last = LAST_BIT.get(player.m_20148_());
        // Quiet period of 700 ticks after begging, barking, the my-mom line or a twerk. As in
        // mayTellMyMom, a stored time later than now does not block.
        if (last != null && now >= last && now - last < QUIET_TICKS) return;
        if (!Witness.canSee(player, speed)) {
            // Out of sight does not mean quiet. Unseen, sometimes, he hollers.
            if (level.m_213780_().m_188503_(8) == 0)
                speed.playShout(ModSounds.VOICE_DIAMOND.get(), 0.7F, 1.1F);
            // The unseen holler never stamps LAST_BIT, so it gets a one-in-eight chance at every
            // check.
            return;
        }

        int diamonds = DiamondEvents.countDiamonds(player);
        // Branch order matters: with diamonds and mood from 0.5 to 0.6, or with none and mood from
        // -0.5 to 0.6, nothing happens. Twerking also needs a one-in-three roll.
        if (diamonds > 0 && speed.getMood() < 0.5F) {
            begForDiamonds(level, speed, player, now);
        } else if (diamonds == 0 && speed.getMood() < -0.5F) {
            // Nothing to beg for and in a foul mood.
            homeless(level, speed, player, now);
        } else if (speed.getMood() > 0.6F && level.m_213780_().m_188503_(3) == 0) {
            LAST_BIT.put(player.m_20148_(), now);
            twerk(level, speed, player);
        }
    }

    /** Begs the player for diamonds right away. */
    public static void beg(ServerLevel level, SpeedEntity speed, ServerPlayer player) {
        begForDiamonds(level, speed, player, level.m_46467_());
    }

    private static void begForDiamonds(ServerLevel level, SpeedEntity speed,
                                       ServerPlayer player, long now) {
        // Stamped first so that a bark also starts the quiet period.
        LAST_BIT.put(player.m_20148_(), now);
        speed.stareAt(player, 120);

        // merge starts the count at 1, so the sequence is beg, beg (with the my-mom line if the
        // gap allows), then the third request reaches PATIENCE and barks instead.
        int ignored = IGNORED.merge(player.m_20148_(), 1, Integer::sum);
        if (ignored >= PATIENCE) {
            bark(level, speed, player);
            return;
        }

        speed.playShout(ModSounds.VOICE_DIAMOND.get(), 1.3F, 1.15F);
        Moments.speed(level, speed, "beg");
        level.m_8767_(ParticleTypes.f_123792_,
                speed.m_20185_(), speed.m_20186_() + 1.9, speed.m_20189_(),
                6, 0.3, 0.3, 0.3, 0.02);

        // From the second unanswered request on, the my-mom line comes out, with
        // a real gap between tellings.
        if (ignored >= 2 && mayTellMyMom(player, now)) {
            player.m_213846_(Component.m_237110_("chat.norvinor.speaker",
                    speed.m_5446_(),
                    Component.m_237115_("dialogue.speed.my_mom"))
                    .m_130940_(ChatFormatting.GOLD));
            // Returning skips the action-bar begging message, so each request sends only one of
            // the two.
            return;
        }
        player.m_5661_(Component.m_237115_("message.norvinor.speed_begs")
                .m_130940_(ChatFormatting.GOLD), true);
    }

    /** He has been ignored too often. */
    private static void bark(ServerLevel level, SpeedEntity speed, ServerPlayer player) {
        // Cleared before the roll, so the count restarts from zero whether he barks or shouts sui.
        IGNORED.remove(player.m_20148_());
        // One time in three he shouts sui instead.
        if (level.m_213780_().m_188503_(3) == 0) {
            sui(level, speed, player);
            return;
        }
        speed.stareAt(player, 100);
        speed.setMood(-1.0F);
        speed.playShout(ModSounds.VOICE_DIAMOND_RAGE.get(), 1.6F, 0.85F);
        Moments.speed(level, speed, "bark");
        level.m_8767_(ParticleTypes.f_123792_,
                speed.m_20185_(), speed.m_20186_() + 2.0, speed.m_20189_(), 18, 0.5, 0.4, 0.5, 0.06);
        player.m_5661_(Component.m_237115_("message.norvinor.speed_barks")
                .m_130940_(ChatFormatting.RED), true);
    }

    /** Clears the player's count of ignored requests. */
    public static void appeased(ServerPlayer player) {
        IGNORED.remove(player.m_20148_());
    }

    /** Starts a backflip with a burst of particles at his feet. */
    public static void backflip(ServerLevel level, SpeedEntity speed) {
        speed.startBackflip();
        Moments.speed(level, speed, "backflip");
        level.m_8767_(ParticleTypes.f_123796_,
                speed.m_20185_(), speed.m_20186_() + 0.1, speed.m_20189_(),
                10, 0.3, 0.05, 0.3, 0.03);
    }

    /** The sui celebration, facing the player when there is one. */
    public static void sui(ServerLevel level, SpeedEntity speed, ServerPlayer player) {
        // player may be null here because sui is public; bark always passes one.
        if (player != null)
            speed.m_7618_(EntityAnchorArgument.Anchor.EYES,
                    player.m_146892_());
        speed.startCelebration();
        speed.playShout(ModSounds.VOICE_DIAMOND.get(), 1.6F, 0.9F);
        Moments.speed(level, speed, "sui");
        level.m_8767_(ParticleTypes.f_123815_,
                speed.m_20185_(), speed.m_20186_() + 2.2, speed.m_20189_(),
                24, 0.6, 0.4, 0.6, 0.08);
        if (player != null) {
            player.m_5661_(Component.m_237115_("dialogue.speed.sui")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * The player is both the one he turns his back on and the one who gets the message.
     */
    public static void twerk(ServerLevel level, SpeedEntity speed, ServerPlayer player) {
        twerk(level, speed, player, player);
    }

    /**
     * Twerks, first turning away from {@code target} when there is one.
     * {@code recipient}, when given, gets the action-bar message.
     */
    public static void twerk(ServerLevel level, SpeedEntity speed, @Nullable Entity target,
                             @Nullable ServerPlayer recipient) {
        if (target != null) {
            // Body and head follow the new yaw as well.
            double dx = speed.m_20185_() - target.m_20185_();
            double dz = speed.m_20189_() - target.m_20189_();
            // Worked: target due north (dx 0, dz 1) gives atan2 of 90 degrees, yaw 0, which faces
            // +z, away from the target.
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            speed.m_146922_(yaw);
            speed.m_5618_(speed.m_146908_());
            speed.m_5616_(speed.m_146908_());
        }
        speed.startTwerking(90);
        Moments.speed(level, speed, "twerk");
        level.m_8767_(ParticleTypes.f_123758_,
                speed.m_20185_(), speed.m_20186_() + 2.2, speed.m_20189_(), 12, 0.4, 0.3, 0.4, 0.8);
        if (recipient != null) {
            recipient.m_5661_(Component.m_237115_("message.norvinor.speed_twerks")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /** The my-mom line, for a player with no diamonds while he is in a bad mood. */
    private static void homeless(ServerLevel level, SpeedEntity speed,
                                 ServerPlayer player, long now) {
        // Shares its throttle with the line in the begging.
        if (!mayTellMyMom(player, now)) return;
        // A throttled call returns before stamping LAST_BIT, so this branch is retried every 60
        // ticks until the gap has passed.
        LAST_BIT.put(player.m_20148_(), now);
        speed.stareAt(player, 120);
        player.m_213846_(Component.m_237110_("chat.norvinor.speaker",
                speed.m_5446_(),
                Component.m_237115_("dialogue.speed.my_mom")).m_130940_(ChatFormatting.GOLD));
        level.m_8767_(ParticleTypes.f_123769_,
                speed.m_20185_(), speed.m_20186_() + 1.8, speed.m_20189_(), 10, 0.25, 0.2, 0.25, 0.01);
    }

    public static void dance(ServerLevel level, SpeedEntity speed) {
        // Getting what he came for clears the ledger.
        for (ServerPlayer player : level.m_45976_(
                ServerPlayer.class, speed.m_20191_().m_82400_(20))) {
            // Clears the count for every player within 20 blocks of Speed, not only the one who
            // gave diamonds.
            appeased(player);
        }
        speed.startDancing(DANCE_TICKS);
        Moments.speed(level, speed, "dance");
        // Six bursts of particles and shouts, one a second.
        for (int i = 0; i < 6; i++) {
            // Bursts at 0, 20, 40, 60, 80 and 100 ticks, all inside DANCE_TICKS of 120.
            DelayedTasks.schedule(level.m_7654_(), i * 20, () -> {
                // Each task re-checks speed at its own tick; a burst is skipped once m_6084_ is
                // false.
                if (!speed.m_6084_()) return;
                level.m_8767_(ParticleTypes.f_123748_,
                        speed.m_20185_(), speed.m_20186_() + 2.1, speed.m_20189_(),
                        8, 0.4, 0.3, 0.4, 0.02);
                level.m_5594_(null, speed.m_20183_(), ModSounds.VOICE_DIAMOND.get(),
                        SoundSource.HOSTILE, 0.8F, 1.3F);
            });
        }
    }

    /** Forget a player. */
    public static void forget(UUID player) {
        // Entries otherwise remain for every player UUID ever seen; this drops all three.
        LAST_BIT.remove(player);
        IGNORED.remove(player);
        LAST_MY_MOM.remove(player);
    }
}
