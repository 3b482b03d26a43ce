/*
 * Maps event names to actions so each Kai and Speed event can be fired by name against a player.
 * The static block fills EVENTS once. names() exposes its keys to the command tree, and run()
 * looks one up, logs around it and invokes it. Most actions first resolve their mob through
 * withSpeed, withKai or withPair. These reuse the first matching entity near the player, or place
 * a fresh one with place() and defer the event through DelayedTasks, so much of an event's work
 * happens after run() has returned.
 */
package com.norvinor.mod.command;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.dialogue.Moments;
import com.norvinor.mod.dialogue.SpeedScripts;
import com.norvinor.mod.dialogue.TheAdvice;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.event.Ascension;
import com.norvinor.mod.event.JumpscareSystem;
import com.norvinor.mod.event.Ragebait;
import com.norvinor.mod.event.RivalryEvents;
import com.norvinor.mod.event.SpeedMoods;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.progression.Ending;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.worldgen.NorviNorFountain;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Every Kai and Speed event, runnable on demand, so each one can be proven instead of guessed
 * at. This fires the body of each event directly.
 *
 * <p>When an event fails it is failing while being looked at, with a log line saying it
 * started and one saying it ended.</p>
 */
public final class EventCatalogue {

    /**
     * Insertion order is kept, so the order of the puts below is the order names() yields, which
     * is the order the list command prints and the event subcommands are added.
     */
    private static final Map<String, BiConsumer<ServerLevel, ServerPlayer>> EVENTS = new LinkedHashMap<>();

    static {
        // Speed. Each one finds the existing Speed near the player, or brings one in, so that
        // testing in a world where he is already there does not plant a duplicate.
        EVENTS.put("beg", (l, p) -> withSpeed(l, p, s -> SpeedMoods.beg(l, s, p)));
        EVENTS.put("twerk", (l, p) -> withSpeed(l, p, s -> SpeedMoods.twerk(l, s, p)));
        EVENTS.put("dance", (l, p) -> withSpeed(l, p, s -> SpeedMoods.dance(l, s)));
        EVENTS.put("homeless", (l, p) -> withSpeed(l, p, s -> Moments.speed(l, s, "homeless")));
        EVENTS.put("bark", (l, p) -> withSpeed(l, p, s -> Moments.speed(l, s, "bark")));
        EVENTS.put("rage", (l, p) -> withSpeed(l, p, s -> s.enrage(p, 600)));

        // Ragebait. These need both of them, so they make Kai as well if they are not here.
        EVENTS.put("dumbbell", (l, p) -> withPair(l, p, (k, s) -> Ragebait.throwDumbbell(l, k, s)));
        EVENTS.put("belt", (l, p) -> withPair(l, p, (k, s) -> Ragebait.swingBelt(l, k, s, p)));
        EVENTS.put("erupt", (l, p) -> withPair(l, p, (k, s) -> Ragebait.erupt(l, k, s, p)));

        // are_you_serious needs only Speed, while lapis_gag goes through withPair, so a Kai is
        // placed too even though only Speed reaches lapisGiven.
        EVENTS.put("are_you_serious", (l, p) -> withSpeed(l, p, s -> SpeedScripts.areYouSerious(l, s, p)));
        // No mob is resolved here; firstLapis gets only the level and the player.
        EVENTS.put("first_lapis", (l, p) -> SpeedScripts.firstLapis(l, p, true));
        EVENTS.put("lapis_gag", (l, p) -> withPair(l, p, (k, s) ->
                SpeedScripts.lapisGiven(l, s, p, new ItemStack(Items.f_42534_), true)));

        EVENTS.put("stare", (l, p) -> withSpeed(l, p, s -> s.stareAt(p, 200)));
        EVENTS.put("backflip", (l, p) -> withSpeed(l, p, s -> SpeedMoods.backflip(l, s)));
        EVENTS.put("sui", (l, p) -> withSpeed(l, p, s -> SpeedMoods.sui(l, s, p)));

        // Kai.
        EVENTS.put("norvinor", (l, p) -> withKai(l, p, k -> Moments.kai(l, k, "norvinor")));
        EVENTS.put("congrats", (l, p) -> withKai(l, p, k -> Moments.kai(l, k, "congrats")));
        EVENTS.put("advice", (l, p) -> withKai(l, p, k -> TheAdvice.play(l, p, k)));

        // argue never spawns anyone. It acts only when both a Kai and a Speed are already in range
        // and otherwise does nothing, yet run() still logs it as returned.
        EVENTS.put("argue", (l, p) -> {
            NorviNorEntity k = nearestKai(l, p);
            SpeedEntity s = nearestSpeed(l, p);
            if (k != null && s != null) RivalryEvents.startFight(l, k, s, 1);
        });

        // The jumpscare, aimed at whoever runs this.
        EVENTS.put("jumpscare", (l, p) -> JumpscareSystem.screen(p, JumpscareSystem.VARIANT_FACE));
        EVENTS.put("behind", (l, p) -> JumpscareSystem.spawnBehindAndScare(p));

        // The ascension.
        EVENTS.put("ascend", (l, p) -> Ascension.begin(l, p));
        EVENTS.put("throne", (l, p) -> Ascension.replay(p));

        // The fountain. Its own effect, reachable without walking out to find it.
        EVENTS.put("fountain", (l, p) -> NorviNorFountain.activate(l));

        // The two endings.
        EVENTS.put("good_ending", (l, p) ->
                ProgressionManager.triggerEnding(l.m_7654_(), Ending.TRUE_PEACE));
        EVENTS.put("bad_ending", (l, p) ->
                ProgressionManager.triggerEnding(l.m_7654_(), Ending.CHAOS));
    }

    private EventCatalogue() {
    }

    /**
     * Returns the map's live key view in insertion order; callers here only read it.
     */
    public static Set<String> names() {
        return EVENTS.keySet();
    }

    /**
     * Returns false only for an unknown id. A known event returns true even when it throws,
     * because the exception is caught and logged here. Work deferred through DelayedTasks runs
     * later, outside this try, so this try does not catch its failures, and the 'returned' line
     * can be logged before that work starts.
     */
    public static boolean run(String id, ServerLevel level, ServerPlayer player) {
        BiConsumer<ServerLevel, ServerPlayer> event = EVENTS.get(id);
        if (event == null) {
            NorviNorMod.LOG.info("Event '{}' requested but no such event exists.", id);
            return false;
        }
        NorviNorMod.LOG.info("Event '{}' starting for {} at {}.", id, player.m_36316_().getName(),
                player.m_20183_());
        try {
            event.accept(level, player);
            NorviNorMod.LOG.info("Event '{}' returned.", id);
        } catch (Exception e) {
            NorviNorMod.LOG.error("Event '{}' threw", id, e);
        }
        return true;
    }

    // --- Mob resolution --------------------------------------------------------------------

    private static void withSpeed(ServerLevel level, ServerPlayer player, Consumer<SpeedEntity> then) {
        // An existing Speed gets the event at once. Only when none is found is a new one requested
        // from the registered type and placed in front of the player.
        SpeedEntity existing = nearestSpeed(level, player);
        if (existing != null) {
            then.accept(existing);
            return;
        }
        SpeedEntity fresh = ModEntities.SPEED.get().m_20615_(level);
        // A null result ends the event with nothing beyond run()'s own log lines.
        if (fresh == null) {
            return;
        }
        place(level, player, fresh);
        // A fresh Speed gets the event only after a delay of 5 in DelayedTasks' units, and it is
        // skipped if fresh.m_6084_() is false by then.
        DelayedTasks.schedule(level.m_7654_(), 5, () -> {
            if (fresh.m_6084_()) then.accept(fresh);
        });
    }

    /**
     * Same steps as withSpeed, using the LA_PEACE type.
     */
    private static void withKai(ServerLevel level, ServerPlayer player, Consumer<NorviNorEntity> then) {
        NorviNorEntity existing = nearestKai(level, player);
        if (existing != null) {
            then.accept(existing);
            return;
        }
        NorviNorEntity fresh = ModEntities.LA_PEACE.get().m_20615_(level);
        if (fresh == null) {
            return;
        }
        place(level, player, fresh);
        DelayedTasks.schedule(level.m_7654_(), 5, () -> {
            if (fresh.m_6084_()) then.accept(fresh);
        });
    }

    /**
     * Each of the pair is reused if found, and only a missing one is created. Kai goes 2.5 to one
     * side and Speed 2.5 to the other, so two fresh mobs stand 5 apart. The delay applies even
     * when both already existed.
     */
    private static void withPair(ServerLevel level, ServerPlayer player,
                                 BiConsumer<NorviNorEntity, SpeedEntity> then) {
        NorviNorEntity kai = nearestKai(level, player);
        SpeedEntity speed = nearestSpeed(level, player);

        if (kai == null) {
            kai = ModEntities.LA_PEACE.get().m_20615_(level);
            // A null here stops the event before Speed is looked at; a null for Speed below stops
            // it after a fresh Kai is already in the level.
            if (kai == null) return;
            place(level, player, kai, -2.5);
        }
        if (speed == null) {
            speed = ModEntities.SPEED.get().m_20615_(level);
            if (speed == null) return;
            place(level, player, speed, 2.5);
        }

        NorviNorEntity finalKai = kai;
        SpeedEntity finalSpeed = speed;
        // Face them at each other once they are actually standing in the level.
        DelayedTasks.schedule(level.m_7654_(), 5, () -> {
            if (finalKai.m_6084_() && finalSpeed.m_6084_()) {
                finalKai.m_7618_(EntityAnchorArgument.Anchor.EYES, finalSpeed.m_146892_());
                finalSpeed.m_7618_(EntityAnchorArgument.Anchor.EYES, finalKai.m_146892_());
                then.accept(finalKai, finalSpeed);
            }
        });
    }

    /** Four blocks in front, so neither of them spawns inside the player. */
    private static void place(ServerLevel level, ServerPlayer player, Mob mob) {
        place(level, player, mob, 0.0);
    }

    /**
     * The spot is the player's position plus 4 along the normalised look vector plus side along
     * across, which is look's horizontal perpendicular (-z, 0, x). Looking along +x, look is
     * (1,0,0) and across is (0,0,1), so side -2.5 lands at (px+4, py, pz-2.5) and side 2.5 at
     * (px+4, py, pz+2.5).
     */
    private static void place(ServerLevel level, ServerPlayer player, Mob mob, double side) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 across = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        BlockPos pos = BlockPos.m_274446_(
                player.m_20182_().m_82549_(look.m_82490_(4)).m_82549_(across.m_82490_(side)));

        // Find clear air rather than dropping them inside a wall.
        int tries = 0;
        // Steps up at most three blocks; after the third try the reached position is used whatever
        // the check says.
        while (tries < 3 && !level.m_8055_(pos).m_60795_()) {
            pos = pos.m_7494_();
            tries++;
        }
        // The +0.5 on the first and third coordinates centres the mob on the block; the angle
        // passed is the player's value plus 180f.
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, player.m_146908_() + 180f, 0f);
        mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.COMMAND, null, null);
        level.m_7967_(mob);
    }

    /**
     * Returns the first SpeedEntity the query lists within 96 of the player's box, not sorted by
     * distance, or null when there is none.
     */
    private static SpeedEntity nearestSpeed(ServerLevel level, ServerPlayer player) {
        return level.m_45976_(SpeedEntity.class, player.m_20191_().m_82400_(96))
                .stream().findFirst().orElse(null);
    }

    /**
     * Same search as nearestSpeed, for NorviNorEntity.
     */
    private static NorviNorEntity nearestKai(ServerLevel level, ServerPlayer player) {
        return level.m_45976_(NorviNorEntity.class, player.m_20191_().m_82400_(96))
                .stream().findFirst().orElse(null);
    }
}
