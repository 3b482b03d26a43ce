package com.norvinor.mod.event;

import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CSpeakPacket;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A short exchange between nearby Kai and Speed entities, started after one
 * of them has said something and a player has asked them to talk.
 */
public final class CrossTalk {

    /** Lines spoken in one exchange. */
    private static final int MAX_LINES = 2;
    /** Pause between lines so they don't read as one reply. */
    private static final int PAUSE_TICKS = 55;
    /** Radius in which the others count as company. */
    private static final double TOGETHER = 20.0;
    /** How far a line of the exchange carries to players. */
    private static final double AUDIENCE = 32.0;

    /** Quiet around each player before it can happen again. */
    private static final int QUIET_TICKS = 20 * 40;

    /**
     * Exchanges still running. allowed() refuses a new one while any exists in the same level, so
     * there is at most one per level. standing() checks membership here, so removing a talk makes
     * its pending callbacks end it.
     */
    private static final List<Talk> ACTIVE = new ArrayList<>();
    /**
     * Game time of each witness's last exchange start or finish. The QUIET_TICKS wait (800 ticks)
     * counts from this.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();
    /** When each player last asked them to talk. */
    private static final Map<UUID, Long> SPOKE = new HashMap<>();
    /** Ticks after a player asks during which an exchange may start. */
    private static final int ASKED_WINDOW = 20 * 30;

    /** Empty replies in a row before the exchange ends. */
    private static final int FAILURES_ALLOWED = 2;

    private CrossTalk() {}

    /** Called after Kai or Speed has answered a player. */
    public static void afterReply(ServerPlayer player, Mob speaker, String reply) {
        if (reply == null || reply.isBlank()) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (!allowed(player, level)) return;

        List<Mob> cast = new ArrayList<>();
        // The speaker is kept out here and added last, so the other members come first in turn
        // order. The speaker's name also becomes lastName, so they never answer themselves first.
        for (Mob mob : company(level, speaker)) if (mob != speaker) cast.add(mob);
        if (cast.isEmpty()) return;

        cast.add(speaker);
        begin(level, player, cast, nameOf(speaker), reply);
    }

    /**
     * Called when something is said that is not a reply to a player; the
     * nearby cast may pick it up.
     */
    public static void overheard(ServerPlayer witness, String speaker, String line) {
        if (line == null || line.isBlank()) return;
        if (speaker == null || speaker.isBlank()) return;
        if (!(witness.m_9236_() instanceof ServerLevel level)) return;
        if (!allowed(witness, level)) return;

        // Nobody is removed; if the speaker is in the cast, whoSpeaksNext skips them by name.
        List<Mob> cast = new ArrayList<>(company(level, witness));
        if (cast.isEmpty()) return;

        begin(level, witness, cast, speaker, line);
    }

    private static boolean allowed(ServerPlayer player, ServerLevel level) {
        if (!NorviNorConfig.C.crossTalkEnabled.get()) return false;
        if (!NorviNorBrain.isConfigured()) return false;
        if (!playerAsked(player, level)) return false;
        for (Talk t : ACTIVE) if (t.level == level) return false;

        long now = level.m_46467_();
        Long last = LAST.get(player.m_20148_());
        if (last != null && now - last < QUIET_TICKS) return false;

        // The chance roll comes last, after every cheaper check has passed.
        return player.m_217043_().m_188501_() < NorviNorConfig.C.crossTalkChance.get();
    }

    private static void begin(ServerLevel level, ServerPlayer witness, List<Mob> cast,
                              String speaker, String line) {
        Talk talk = new Talk(level, witness, cast);
        talk.exchange.add(speaker + ": " + line);
        talk.lastName = speaker;

        // The quiet period starts here as well as at finish(), so a second request during the
        // exchange is refused.
        LAST.put(witness.m_20148_(), level.m_46467_());
        ACTIVE.add(talk);
        DelayedTasks.schedule(level.m_7654_(), PAUSE_TICKS, () -> next(talk));
    }

    /** One line from the other side. */
    private static void next(Talk talk) {
        // Only cast replies count toward MAX_LINES; the opening line does not.
        if (talk.lines >= MAX_LINES || !standing(talk)) {
            finish(talk);
            return;
        }

        Mob speaker = whoSpeaksNext(talk);
        if (speaker == null) { finish(talk); return; }

        NorviNorBrain.Speaker who = speaker instanceof SpeedEntity
                ? NorviNorBrain.Speaker.SPEED : NorviNorBrain.Speaker.KAI;
        float mood = speaker instanceof SpeedEntity s ? s.getMood()
                : speaker instanceof NorviNorEntity k ? k.getHappiness() : 0f;

        // A Speed speaker borrows the first La Peace within 20 blocks, which may be null.
        NorviNorEntity kai = speaker instanceof NorviNorEntity k
                ? k : nearestPeace(talk.level, speaker);

        // The exchange is copied because later lines are appended to talk.exchange. The result is
        // passed back through the server's executor before it touches entities or these lists.
        NorviNorBrain.banter(talk.witness, kai, who, mood,
                List.copyOf(talk.exchange), talk.lastName)
                .thenAccept(line -> talk.level.m_7654_().execute(() -> {
                    // While the reply was pending, the talk may have been finished or lost its
                    // cast.
                    if (!standing(talk)) { finish(talk); return; }
                    if (line == null || line.isBlank()) {
                        // No reply: try the next speaker, but stop after
                        // repeated failures.
                        talk.failures++;
                        // Two empty replies in a row end the exchange; any spoken line resets the
                        // count.
                        if (talk.failures >= FAILURES_ALLOWED) { finish(talk); return; }
                        talk.turn++;
                        DelayedTasks.schedule(talk.level.m_7654_(), 20, () -> next(talk));
                        return;
                    }
                    talk.failures = 0;
                    say(talk, speaker, line);
                    talk.lines++;
                    talk.turn++;
                    DelayedTasks.schedule(talk.level.m_7654_(), PAUSE_TICKS, () -> next(talk));
                }));
    }

    private static Mob whoSpeaksNext(Talk talk) {
        int n = talk.cast.size();
        for (int i = 0; i < n; i++) {
            // Round robin starting from turn, skipping the dead and whoever spoke last. Because
            // this compares names, two entities with the same name never answer each other.
            // Example: with 3 members and turn 4, index 1 is tried first.
            Mob candidate = talk.cast.get((talk.turn + i) % n);
            if (!candidate.m_6084_()) continue;
            if (nameOf(candidate).equals(talk.lastName)) continue;
            // turn only grows; the modulo is applied where it is used.
            talk.turn = talk.turn + i;
            return candidate;
        }
        return null;
    }

    private static void say(Talk talk, Mob speaker, String line) {
        boolean speed = speaker instanceof SpeedEntity;
        String who = nameOf(speaker);
        // Read before lastName is overwritten with the speaker's own name.
        String spokeTo = talk.lastName;

        talk.exchange.add(who + ": " + line);
        talk.lastName = who;

        // Turn to face whoever they're answering.
        Entity addressed = beingAnswered(talk, speaker, spokeTo);
        if (addressed != null) {
            speaker.m_7618_(EntityAnchorArgument.Anchor.EYES,
                    addressed.m_20182_().m_82520_(0, addressed.m_20192_(), 0));
        }

        MutableComponent text = Component.m_237110_("chat.norvinor.speaker",
                speaker.m_5446_(), Component.m_237113_(line))
                .m_130940_(speed ? ChatFormatting.GOLD : ChatFormatting.BLUE);

        for (ServerPlayer audience : audience(talk.level, speaker)) {
            audience.m_213846_(text);
            ModNetwork.toPlayer(audience, new S2CSpeakPacket(line, true, speed));
        }

        // Word count for ReplyQueue. For example, " hey   there " trims and splits into 2.
        int words = line.trim().split("\\s+").length;
        // Every living cast member is told, the speaker included.
        for (Mob mob : talk.cast) if (mob.m_6084_()) ReplyQueue.spoke(mob, words);

        talk.level.m_5594_(null, speaker.m_20183_(),
                speed ? ModSounds.VOICE_SPEED_TAUNT.get() : ModSounds.VOICE_NORVINOR.get(),
                SoundSource.HOSTILE, 0.7F, 1.0F);
    }

    /**
     * The entity the speaker is answering: a living cast member with that
     * name, otherwise a nearby entity whose display name matches.
     */
    private static Entity beingAnswered(Talk talk, Mob speaker, String toWhom) {
        if (toWhom == null || toWhom.isBlank()) return null;
        for (Mob mob : talk.cast) {
            if (mob != speaker && mob.m_6084_() && nameOf(mob).equals(toWhom)) return mob;
        }
        // Not one of the cast, so look for any nearby entity by that name.
        List<Entity> near = talk.level.m_6249_(speaker,
                speaker.m_20191_().m_82400_(20.0),
                e -> e != speaker && e.m_5446_().getString().equalsIgnoreCase(toWhom));
        return near.isEmpty() ? null : near.get(0);
    }

    private static void finish(Talk talk) {
        ACTIVE.remove(talk);
        // The quiet period renews for the current witness, who may not be the player who started
        // the exchange.
        LAST.put(talk.witness.m_20148_(), talk.level.m_46467_());
    }

    private static boolean standing(Talk talk) {
        if (!ACTIVE.contains(talk)) return false;
        Mob anchor = null;
        // The anchor is the first cast member alive in this level; distance and audience are
        // measured from it.
        for (Mob mob : talk.cast) if (mob.m_6084_() && mob.m_9236_() == talk.level) { anchor = mob; break; }
        if (anchor == null) return false;

        // The witness left or wandered off: hand the exchange to another
        // player within earshot.
        if (talk.witness.m_9232_() || talk.witness.m_9236_() != talk.level
                || talk.witness.m_20280_(anchor) > AUDIENCE * AUDIENCE) {
            List<ServerPlayer> nearby = audience(talk.level, anchor);
            if (nearby.isEmpty()) return false;
            // The first player found takes over. Their quiet period is only set when the exchange
            // finishes.
            talk.witness = nearby.get(0);
        }
        return true;
    }

    private static List<Mob> company(ServerLevel level, Entity around) {
        List<Mob> mobs = new ArrayList<>();
        AABB box = around.m_20191_().m_82400_(20.0);
        // La Peace entities are listed before Speed, which sets the speaking order.
        mobs.addAll(level.m_6443_(NorviNorEntity.class, box, LivingEntity::m_6084_));
        mobs.addAll(level.m_6443_(SpeedEntity.class, box, LivingEntity::m_6084_));
        return mobs;
    }

    private static NorviNorEntity nearestPeace(ServerLevel level, Entity around) {
        List<NorviNorEntity> found = level.m_6443_(NorviNorEntity.class,
                around.m_20191_().m_82400_(20.0), LivingEntity::m_6084_);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<ServerPlayer> audience(ServerLevel level, Mob near) {
        return level.m_45976_(ServerPlayer.class, near.m_20191_().m_82400_(AUDIENCE));
    }

    /**
     * These fixed names are what lastName and the exchange lines are compared against.
     */
    private static String nameOf(Mob mob) {
        if (mob instanceof SpeedEntity) return "Speed";
        if (mob instanceof NorviNorEntity) return "Kai Cenat";
        return mob.m_5446_().getString();
    }

    /* ---------- Only talk about them when the player has talked to them ---------- */

    /** Clears all state when the server stops. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // With ACTIVE empty, any still-scheduled next() ends at standing().
        ACTIVE.clear();
        LAST.clear();
        SPOKE.clear();
    }

    /** Records when a player's chat message asks them to talk. */
    public static void playerSpoke(ServerPlayer player, String message) {
        if (!asksThemToTalk(message)) return;
        if (player.m_9236_() instanceof ServerLevel level)
            SPOKE.put(player.m_20148_(), level.m_46467_());
    }

    private static boolean asksThemToTalk(String message) {
        if (message == null) return false;
        String lower = message.toLowerCase(Locale.ROOT);

        // Needs a word for talking, plus either "each other"/"together" or
        // one of their names.
        boolean talkWord = lower.contains("talk") || lower.contains("speak") || lower.contains("chat");
        if (!talkWord) return false;

        // Plain substring tests, so words that merely contain these also match: "stalk" counts as
        // "talk".
        if (lower.contains("each other") || lower.contains("eachother") || lower.contains("together")) return true;

        String[] names = {"la peace", "norvinor", "cenat", "kai", "ishowspeed", "speed"};
        for (String name : names) if (lower.contains(name)) return true;
        for (String outsider : NorviNorConfig.C.crossTalkOutsiders.get()) {
            if (!outsider.isBlank() && lower.contains(outsider.toLowerCase(Locale.ROOT)))
                return true;
        }
        return false;
    }

    private static boolean playerAsked(ServerPlayer player, ServerLevel level) {
        Long spoke = SPOKE.get(player.m_20148_());
        // Inclusive window: a request at tick 1000 allows a start through tick 1600.
        return spoke != null && level.m_46467_() - spoke <= ASKED_WINDOW;
    }

    /**
     * Running exchanges are left alone; only this player's timestamps are dropped.
     */
    public static void forget(UUID player) { LAST.remove(player); SPOKE.remove(player); }

    /** One running exchange; the witness may be replaced while it runs. */
    private static final class Talk {
        final ServerLevel level;
        /**
         * Not final, since standing() can hand the exchange to another player.
         */
        ServerPlayer witness;
        final List<Mob> cast;
        final List<String> exchange = new ArrayList<>();
        String lastName;
        int lines;
        int turn;
        int failures;

        Talk(ServerLevel level, ServerPlayer witness, List<Mob> cast) {
            this.level = level;
            this.witness = witness;
            this.cast = cast;
        }
    }
}
