package com.norvinor.mod.event;

import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CSpeakPacket;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;

/**
 * A shouting match between La Peace and Speed. Each round the brain writes a
 * line for whoever holds the floor; the line goes out in chat and as a voice,
 * and is scored by how loud it is. When the rounds run out the scores decide
 * the winner, or a draw. Watching players can heckle for either side.
 */
public final class VoiceFight {

    private VoiceFight() {}

    /** Rounds in a bout. */
    private static final int MAX_ROUNDS = 8;

    /** Ticks between lines. */
    private static final int PAUSE_TICKS = 55;

    /** Empty replies in a row before the bout is abandoned. */
    private static final int FAILURES_ALLOWED = 2;

    /** Who counts as being in the crowd. */
    private static final double AUDIENCE_RANGE = 32.0D;

    /**
     * Bouts in progress. Added in start and removed only in finish or abandon.
     */
    private static final List<Bout> ACTIVE = new ArrayList<>();

    /**
     * Records a watching player's line for a bout in range. Naming exactly one
     * side ("kai" or "la peace", or "speed") adds a share of the line's loudness
     * to that side; naming neither or both is just noise. Returns {@code true}
     * when there was a bout to heckle.
     */
    public static boolean heckle(ServerPlayer player, String text) {
        Bout bout = null;
        for (Bout candidate : ACTIVE) {
            if (candidate.level != player.m_9236_()) continue;
            // Compared with the range squared. The first bout in ACTIVE order, in the same level
            // and within 32 blocks of La Peace, takes the heckle; later bouts are not checked.
            if (player.m_20280_(candidate.peace) > AUDIENCE_RANGE * AUDIENCE_RANGE) continue;
            bout = candidate;
            break;
        }
        if (bout == null) return false;

        String lower = text.toLowerCase(Locale.ROOT);
        // Plain substring tests on the lower-cased text, so any word containing these letters
        // counts as naming that side.
        boolean kai = lower.contains("kai") || lower.contains("la peace");
        boolean speed = lower.contains("speed");
        String said = player.m_36316_().getName() + " (watching): " + text;
        // Added to the exchange before the side check, so even noise goes into the next request to
        // the brain.
        bout.exchange.add(said);

        // kai == speed holds both when neither side is named and when both are.
        if (kai == speed) {
            // Neither name, or both: heard, but it helps nobody.
            player.m_5661_(Component.m_237115_("message.norvinor.heckle_noise")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return true;
        }

        // A heckle counts for less than a line from the fighters themselves.
        float power = punch(text) * 0.6F;
        // Worked: "SPEED!" punches 1 + 1.0 for capitals + 0.25 for one '!' + 0.25 for being short
        // = 2.5, so 1.5 goes to Speed.
        if (kai) bout.kaiScore += power; else bout.speedScore += power;
        player.m_5661_(Component.m_237110_("message.norvinor.heckle",
                (kai ? bout.peace : bout.speed).m_5446_())
                .m_130940_(kai ? ChatFormatting.BLUE : ChatFormatting.GOLD), true);
        bout.level.m_5594_(null, player.m_20183_(), SoundEvents.f_12216_.m_203334_(),
                SoundSource.PLAYERS, 0.6F, 1.5F);
        return true;
    }

    public static boolean possible(ServerLevel level, NorviNorEntity peace) {
        return NorviNorBrain.isConfigured() && witness(level, peace) != null;
    }

    /** The nearest player in the audience, or {@code null} when nobody is there. */
    private static ServerPlayer witness(ServerLevel level, NorviNorEntity peace) {
        ServerPlayer best = null;
        double nearest = Double.MAX_VALUE;
        for (ServerPlayer player : audience(level, peace)) {
            double distance = player.m_20280_(peace);
            // Strict less-than keeps the first player on a tie.
            if (distance < nearest) { nearest = distance; best = player; }
        }
        return best;
    }

    /**
     * Starts a bout, or falls back to a {@link RivalryEvents#brawl} when nobody
     * is watching.
     */
    public static void start(ServerLevel level, NorviNorEntity peace, SpeedEntity speed) {
        ServerPlayer witness = witness(level, peace);
        if (witness == null) {
            // Nobody to argue in front of; they fight instead.
            RivalryEvents.brawl(level, peace, speed);
            return;
        }

        // Targets cleared and Speed calmed so neither keeps attacking during the bout.
        peace.m_6710_(null);
        speed.m_6710_(null);
        speed.calmDown();
        peace.setMood(NorviNorMood.ANGRY);
        peace.setFace(NorviNorFace.ANGRY);
        peace.setRedEyes(true);
        announce(level, peace, "message.norvinor.voice_fight_start", ChatFormatting.GOLD);
        level.m_5594_(null, peace.m_20183_(), ModSounds.DRONE.get(), SoundSource.AMBIENT, 0.5F, 1.1F);

        Bout bout = new Bout(level, peace, speed, witness);
        // Registered before the first line is requested, so heckles made while the brain is still
        // answering already count.
        ACTIVE.add(bout);
        next(bout);
    }

    /** Ask whoever holds the floor for their line, then deliver it. */
    private static void next(Bout bout) {
        // round rises only on a delivered line, so retries after empty replies do not use up
        // rounds.
        if (bout.round >= MAX_ROUNDS || !alive(bout)) {
            finish(bout);
            return;
        }

        // The crowd can move. Re-point at whoever is now nearest, and give up if
        // there is nobody left to shout over.
        if (bout.witness.m_9232_() || bout.witness.m_20280_(bout.peace) > 64 * 64) {
            ServerPlayer found = witness(bout.level, bout.peace);
            if (found == null) { finish(bout); return; }
            bout.witness = found;
        }

        stareEachOther(bout);

        final boolean speaksSpeed = bout.speedsTurn;
        final NorviNorBrain.Speaker speaker =
                speaksSpeed ? NorviNorBrain.Speaker.SPEED : NorviNorBrain.Speaker.KAI;
        final float heat = speaksSpeed ? bout.speed.getMood() : bout.peace.getHappiness();

        // List.copyOf snapshots the exchange, so heckles added while waiting go into the next
        // request, not this one.
        NorviNorBrain.argue(bout.witness, bout.peace, speaker, heat, List.copyOf(bout.exchange))
                .thenAccept(line -> bout.level.m_7654_().execute(() -> {
            if (!alive(bout)) { finish(bout); return; }

            if (line == null || line.isBlank()) {
                // Two empty replies in a row abandon the bout; any delivered line resets the
                // count.
                if (++bout.failures >= FAILURES_ALLOWED) { abandon(bout); return; }
                // Ask the same speaker again shortly.
                DelayedTasks.schedule(bout.level.m_7654_(), 20, () -> next(bout));
                return;
            }
            bout.failures = 0;
            deliver(bout, speaksSpeed, line);

            // The floor passes only after a delivered line, then PAUSE_TICKS (55) separate it from
            // the next.
            bout.round++;
            bout.speedsTurn = !bout.speedsTurn;
            DelayedTasks.schedule(bout.level.m_7654_(), PAUSE_TICKS, () -> next(bout));
        }));
    }

    /** Delivers one line: scores it, sends it to the audience and voices it. */
    private static void deliver(Bout bout, boolean speaksSpeed, String line) {
        Mob speaker = speaksSpeed ? bout.speed : bout.peace;
        Mob target  = speaksSpeed ? bout.peace : bout.speed;

        float power = punch(line);
        if (speaksSpeed) bout.speedScore += power; else bout.kaiScore += power;
        bout.exchange.add((speaksSpeed ? "Speed: " : "Kai Cenat: ") + line);

        MutableComponent voiced = Component.m_237110_("chat.norvinor.speaker",
                speaker.m_5446_(), Component.m_237113_(line)).m_130940_(
                speaksSpeed ? ChatFormatting.GOLD : ChatFormatting.BLUE);
        for (ServerPlayer player : audience(bout.level, bout.peace)) {
            player.m_213846_(voiced);
            ModNetwork.toPlayer(player, new S2CSpeakPacket(line, true, speaksSpeed));
        }

        // Both of them count the words as spoken.
        int words = line.trim().split("\\s+").length;
        ReplyQueue.spoke(bout.peace, words);
        ReplyQueue.spoke(bout.speed, words);

        if (speaksSpeed) {
            bout.speed.playShout(ModSounds.VOICE_DIAMOND.get(), 1.2F, 1.15F);
        } else {
            bout.peace.playVoice(ModSounds.VOICE_NORVINOR_LOUD.get(), 1.2F, 0.9F);
        }

        // A loud enough line shoves the other one back.
        if (power >= 1.4F) {
            // Worked: power 2.0 shoves with 0.3 + 0.12 * 0.6 = 0.372; the top punch of 2.95 gives
            // 0.486.
            shove(bout.level, speaker, target, 0.3D + 0.12D * (power - 1.4F));
            bout.level.m_8767_(ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + 1.5, target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.02);
        }
        bout.level.m_8767_(ParticleTypes.f_123792_,
                speaker.m_20185_(), speaker.m_20186_() + 1.9, speaker.m_20189_(), 2, 0.2, 0.1, 0.2, 0.0);
    }

    /**
     * Loudness, roughly: the share of capitals, exclamation marks and a question
     * mark, with short lines scoring higher and long ones lower.
     */
    private static float punch(String line) {
        int letters = 0, capitals = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (Character.isLetter(c)) {
                letters++;
                if (Character.isUpperCase(c)) capitals++;
            }
        }
        // Range: a line over 22 words with no capitals, marks or question scores 0.6; the top is 1
        // + 1 + 0.5 + 0.2 + 0.25 = 2.95.
        float score = 1.0F;
        // Capitals count only among letters; 40 percent capitals already reaches the full 1.0. No
        // letters scores 0 here rather than dividing by zero.
        score += Math.min(1.0F, (letters == 0 ? 0F : (float) capitals / letters) * 2.5F);
        // At most two exclamation marks count.
        score += Math.min(0.5F, 0.25F * countOf(line, '!'));
        if (line.indexOf('?') >= 0) score += 0.2F;

        // Short lines hit harder; long ones lose some.
        int words = line.trim().split("\\s+").length;
        if (words <= 12) score += 0.25F;
        if (words > 22) score -= 0.4F;
        return Math.max(0F, score);
    }

    private static int countOf(String text, char c) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) if (text.charAt(i) == c) n++;
        return n;
    }

    /** Push {@code target} away from {@code origin}, with a knockback sound. */
    private static void shove(ServerLevel level, Mob origin,
                              Mob target, double power) {
        double dx = target.m_20185_() - origin.m_20185_();
        double dz = target.m_20189_() - origin.m_20189_();
        double reach = Math.sqrt(dx * dx + dz * dz);
        // At the same spot there is no direction, so the push goes along +x instead of dividing by
        // zero.
        if (reach < 0.001D) { dx = 1.0D; dz = 0.0D; reach = 1.0D; }
        // The horizontal part is normalised so power alone sets its size; the upward part is
        // always 0.18.
        target.m_5997_(dx / reach * power, 0.18D, dz / reach * power);
        target.f_19864_ = true;
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_,
                SoundSource.HOSTILE, 0.5F, 1.4F);
    }

    /** Stops both, clears their targets and turns them to face each other. */
    private static void stareEachOther(Bout bout) {
        bout.peace.m_21573_().m_26573_();
        bout.speed.m_21573_().m_26573_();
        bout.peace.m_6710_(null);
        bout.speed.m_6710_(null);
        bout.peace.m_7618_(EntityAnchorArgument.Anchor.EYES,
                bout.speed.m_146892_());
        bout.speed.m_7618_(EntityAnchorArgument.Anchor.EYES,
                bout.peace.m_146892_());
    }

    // ---- the verdict ----

    private static void finish(Bout bout) {
        // Removal and release come before the alive check, so a bout with a dead fighter still
        // frees Speed and leaves ACTIVE.
        ACTIVE.remove(bout);
        RivalryEvents.release(bout.speed);
        if (!alive(bout)) return;

        // Close scores, or fewer than two rounds, are a draw.
        float delta = bout.kaiScore - bout.speedScore;
        // Heckles are part of both scores. Worked: 5.1 against 4.7 is 0.4 apart, a draw; a bout
        // ending before round 2 is always a draw.
        boolean draw = Math.abs(delta) < 0.6F || bout.round < 2;

        bout.peace.setRedEyes(false);
        bout.peace.m_6710_(null);
        bout.speed.m_6710_(null);
        bout.speed.calmDown();
        bout.peace.truce(RivalryEvents.TRUCE_TICKS);
        bout.speed.truce(RivalryEvents.TRUCE_TICKS);

        if (draw) {
            bout.peace.setMood(NorviNorMood.SUSPICIOUS);
            bout.peace.setFace(NorviNorFace.CONFUSED);
            bout.peace.setHappiness(-0.2F);
            bout.speed.setMood(-0.2F);
            announce(bout.level, bout.peace, "message.norvinor.voice_fight_draw", ChatFormatting.GRAY);
            return;
        }

        // The loser is knocked back from the winner.
        boolean kaiWon = delta > 0.0F;
        Mob loser  = kaiWon ? bout.speed : bout.peace;
        Mob winner = kaiWon ? bout.peace : bout.speed;
        shove(bout.level, winner, loser, 0.75D);
        // 100 ticks at amplifier 1, with ambient and visible both false.
        loser.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, false));
        bout.level.m_8767_(ParticleTypes.f_123762_,
                loser.m_20185_(), loser.m_20186_() + 1.6, loser.m_20189_(), 20, 0.4, 0.5, 0.4, 0.02);
        if (kaiWon) {
            bout.peace.setMood(NorviNorMood.CALM);
            bout.peace.setFace(NorviNorFace.CALM);
            bout.peace.setHappiness(0.15F);
            bout.speed.setMood(-0.9F);
            bout.peace.playVoice(ModSounds.VOICE_NORVINOR_LAUGH.get(), 1.1F, 1.0F);
            announce(bout.level, bout.peace, "message.norvinor.voice_fight_kai", ChatFormatting.BLUE);
        } else {
            bout.peace.setMood(NorviNorMood.ANGRY);
            bout.peace.setFace(NorviNorFace.ANGRY);
            bout.peace.setHappiness(-0.6F);
            bout.speed.setMood(0.9F);
            bout.speed.playShout(ModSounds.VOICE_SPEED_TAUNT.get(), 1.3F, 1.1F);
            announce(bout.level, bout.peace, "message.norvinor.voice_fight_speed", ChatFormatting.GOLD);
        }
    }

    private static void abandon(Bout bout) {
        // Same clean-up order as finish, so Speed is released even if a fighter is gone.
        ACTIVE.remove(bout);
        RivalryEvents.release(bout.speed);
        if (!alive(bout)) return;
        // No more lines came; fall back to a brawl.
        announce(bout.level, bout.peace, "message.norvinor.voice_fight_failed", ChatFormatting.DARK_RED);
        RivalryEvents.brawl(bout.level, bout.peace, bout.speed);
    }

    private static boolean alive(Bout bout) {
        // A La Peace that has become a boss ends the bout just as a death does.
        return bout.peace.m_6084_() && bout.speed.m_6084_() && !bout.peace.isBoss();
    }

    private static List<ServerPlayer> audience(ServerLevel level, NorviNorEntity peace) {
        return level.m_45976_(ServerPlayer.class,
                peace.m_20191_().m_82400_(AUDIENCE_RANGE));
    }

    private static void announce(ServerLevel level, NorviNorEntity peace, String key, ChatFormatting colour) {
        for (ServerPlayer player : audience(level, peace)) {
            player.m_5661_(Component.m_237115_(key).m_130940_(colour), false);
        }
    }

    /** Everything a bout needs while it runs: who, where, and what has been said. */
    private static final class Bout {
        final ServerLevel level;
        final NorviNorEntity peace;
        final SpeedEntity speed;
        ServerPlayer witness;
        final List<String> exchange = new ArrayList<>();
        int round;
        int failures;
        float kaiScore;
        float speedScore;
        boolean speedsTurn = true; // Speed always gets the first shout.

        Bout(ServerLevel level, NorviNorEntity peace, SpeedEntity speed, ServerPlayer witness) {
            this.level = level; this.peace = peace; this.speed = speed; this.witness = witness;
        }
    }
}
