/*
 * Turns a player's chat line into a conversation with the mod's two characters, Kai
 * (NorviNorEntity) and Speed (SpeedEntity). A chat event is deferred a few ticks and then passed
 * to handleSpokenLine, which can summon or fetch either character, works out who is addressed, and
 * hands the line to a spoken reply, a reply from a carried Kai item, or a rate-limited "nobody
 * hears you" hint. Model replies arrive on a CompletableFuture and are moved back onto the server
 * thread before they touch the world. They are shown through a ReplyQueue ticket opened before the
 * request, so a ticket that gets no reply must be cancelled. LAST_HINT is the only state kept
 * here, keyed by player UUID and cleared through forget.
 */
package com.norvinor.mod.event;

import com.norvinor.mod.ai.KaiOrders;
import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.dialogue.SpeedScripts;
import com.norvinor.mod.dialogue.Temper;
import com.norvinor.mod.dialogue.VoiceLines;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CSpeakPacket;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.progression.Gifts;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModItems;
import com.norvinor.mod.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Summoning phrase → nearest or carried Kai. */
public final class ChatEvents {

    /**
     * Matched as a substring of the lower-cased line, so "la peace" also counts inside longer text
     * such as "hola peace".
     */
    private static final String SUMMON_PHRASE = "la peace";
    /**
     * Ticks between a newly summoned Kai appearing and collect turning him into an item.
     */
    private static final int CARRY_DELAY_TICKS = 100;

    private ChatEvents() {}

    // Minimum ticks between two "nobody hears you" hints for one player.
    private static final int HINT_INTERVAL = 200;

    /**
     * Game time of the last hint shown to each player; an entry stays until forget removes it.
     */
    private static final Map<UUID, Long> LAST_HINT = new HashMap<>();

    /**
     * Half-width of the box around a speaker in which players receive his line.
     */
    private static final double EARSHOT = 32.0;

    /**
     * Drops the player's hint timestamp, so their next unheard line shows the hint at once.
     */
    public static void forget(UUID player) {
        LAST_HINT.remove(player);
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // The null check guards every later use of the player, including the one inside the
        // deferred task.
        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        // Read now because only the player and this string are carried into the deferred task.
        String message = event.getRawText();
        // Handled a few ticks later, and only if the player is still there.
        DelayedTasks.schedule(player.f_8924_, 3, () -> {
            // Both checks run when the task fires, not when the line was typed, so a player who
            // leaves or loses the unlock in those ticks gets no reply.
            if (!player.m_9232_() && ProgressionManager.isUnlocked(player)) {
                handleSpokenLine(player, message);
            }
        });
    }

    /**
     * Routes one line a player said to Kai, Speed, a carried Kai, or nobody.
     */
    public static void handleSpokenLine(ServerPlayer player, String raw) {
        // Null and whitespace-only input end here, before any side effect such as CrossTalk.
        String message = raw == null ? "" : raw.strip();
        if (message.isEmpty()) return;
        CrossTalk.playerSpoke(player, message);
        // Every name and phrase test below uses this lower-cased copy; the original casing goes to
        // the AI and to Speed's scripts.
        String lower = message.toLowerCase();

        boolean summoned = false;
        // summon reports true only when it spawns a new Kai; that flag later keeps the pocket and
        // hint branches from firing while he appears.
        if (lower.contains(SUMMON_PHRASE)) summoned = summon(player);

        // Speed answers his own name.
        if (namesSpeed(lower)) summonSpeed(player);

        // Looked up after summon has run, so it reflects any Kai that summon has just placed.
        NorviNorEntity kai = nearest(player);
        // Out of hearing range but in this dimension: he still answers his name.
        if (kai == null && lower.contains(SUMMON_PHRASE)) {
            CastControl.Whereabouts whereabouts =
                    CastControl.findKai(player.f_8924_, player.m_284548_(), player.m_20182_());
            // A boss Kai, or one in another dimension, is never picked up this way.
            if (whereabouts.entity() != null && !whereabouts.entity().isBoss()
                    && whereabouts.entity().m_9236_() == player.m_9236_()) {
                kai = whereabouts.entity();
            }
        }
        SpeedEntity speed = nearestSpeed(player);

        // A heckle takes the line before anyone answers it.
        if (VoiceFight.heckle(player, message)) return;

        // Naming both characters sets neither flag, so such a line is routed as if no one were
        // named.
        boolean namedSpeed = namesSpeed(lower) && !namesKai(lower);
        boolean toKai = namesKai(lower) && !namesSpeed(lower);
        // Speed's scripted lines, unless Kai alone was named.
        if (speed != null && !toKai && SpeedScripts.intercept(player, speed, message)) return;

        boolean toSpeed = namedSpeed;
        // Example: Speed 5 blocks away and Kai 8 blocks away, the player facing only Kai: the
        // facing flags differ, so Kai answers. If both or neither are faced, the nearer one
        // answers, here Speed.
        if (!namedSpeed && !toKai) {
            if (speed != null && kai != null) {
                // With nobody named, the one they face answers; otherwise the nearer one.
                boolean facingSpeed = isFacing(player, speed);
                boolean facingKai = isFacing(player, kai);
                toSpeed = facingSpeed != facingKai
                        ? facingSpeed
                        : speed.m_20280_(player) < kai.m_20280_(player);
            } else {
                toSpeed = speed != null;
            }
        }
        // A request not aimed at Speed by name goes to Kai.
        if (toSpeed && !namedSpeed && kai != null && KaiOrders.isRequest(message)) {
            toSpeed = false;
        }

        // Called before the null checks below, so the target passed may be null.
        Temper.heard(player, message, toSpeed ? speed : kai);

        // Only reachable when Speed was named, because unnamed routing picks Speed only when he is
        // present.
        if (toSpeed && speed == null) { nobodyHeard(player); return; }
        // Kai named but nobody near: a carried Kai may answer.
        if (!toSpeed && toKai && kai == null && !summoned) {
            if (respondFromPocket(player, message)) return;
            nobodyHeard(player);
            return;
        }

        if (toSpeed) { respondAsSpeed(player, speed, message); return; }
        // Covers lines with nobody named and no Kai near; a carried Kai is tried before the hint.
        if (kai == null && !summoned) {
            if (respondFromPocket(player, message)) return;
            nobodyHeard(player);
            return;
        }
        // kai may still be null here when summoned is true; respond then returns without doing
        // anything.
        respond(player, kai, message);
    }

    private static boolean namesSpeed(String lower) {
        // \b keeps names inside other words, such as "speedy", from matching.
        return lower.matches(".*\\b(speed|ishowspeed|darren)\\b.*");
    }

    private static boolean namesKai(String lower) {
        // "norvinor" counts only as one word. "la peace" counts anywhere in the line, even inside
        // other words.
        return lower.contains(SUMMON_PHRASE) || lower.matches(".*\\b(kai|cenat|lapeace)\\b.*");
    }

    private static void nobodyHeard(ServerPlayer player) {
        // Example: a hint at tick 1000 suppresses further hints until tick 1200; a line at 1150
        // shows nothing, and one at 1200 shows it again and resets the time.
        long now = player.m_9236_().m_46467_();
        Long last = LAST_HINT.get(player.m_20148_());
        if (last != null && now - last < HINT_INTERVAL) return;
        LAST_HINT.put(player.m_20148_(), now);
        player.m_5661_(Component.m_237115_("message.norvinor.nobody_hears")
                .m_130940_(ChatFormatting.DARK_GRAY), true);
    }

    /**
     * Answers from a carried Kai, if the player has one in the main inventory
     * or the offhand. Returns whether one was found.
     */
    private static boolean respondFromPocket(ServerPlayer player, String message) {
        // Starts empty; only the first matching stack is used, searching the main inventory before
        // the offhand.
        ItemStack pocketed = ItemStack.f_41583_;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.CARRIED_LA_PEACE.get())) { pocketed = stack; break; }
        }
        if (pocketed.m_41619_()) {
            for (ItemStack stack : player.m_150109_().f_35976_) {
                if (stack.m_150930_(ModItems.CARRIED_LA_PEACE.get())) { pocketed = stack; break; }
            }
        }
        if (pocketed.m_41619_()) return false;

        // Both early returns still report true, so the caller does not show the "nobody hears"
        // hint on top of these messages.
        if (!NorviNorBrain.isConfigured()) {
            player.m_5661_(Component.m_237115_("message.norvinor.ai_off")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return true;
        }
        // The carried Kai shares the player's cooldown.
        if (!NorviNorBrain.offCooldown(player)) {
            player.m_5661_(Component.m_237115_("message.norvinor.too_fast")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return true;
        }

        // A stack without the "Happiness" tag counts as 0; collect writes this tag when it makes
        // the item.
        float happiness = pocketed.m_41782_() && pocketed.m_41783_().m_128441_("Happiness")
                ? pocketed.m_41783_().m_128457_("Happiness") : 0F;
        CompletableFuture<String> future = NorviNorBrain.reply(
                player, null, message, NorviNorBrain.Speaker.KAI, happiness);

        // The future can complete off the server thread, so the work is handed back to it before
        // any player state is touched.
        future.thenAccept(text -> player.f_8924_.execute(() -> {
            // KaiOrders.strip runs before the null and presence checks; a null result means
            // nothing is said, and no order is applied for a carried Kai.
            String kept = KaiOrders.strip(text);
            if (player.m_9232_()) return;
            if (kept == null) return;
            player.m_213846_(Component.m_237110_("chat.norvinor.pocket",
                    Component.m_237113_(kept)).m_130940_(ChatFormatting.DARK_AQUA));
            player.m_6330_(ModSounds.WHISPER.get(), SoundSource.PLAYERS, 0.5F, 1.0F);
            ModNetwork.toPlayer(player, new S2CSpeakPacket(kept, true, false));
        }));
        return true;
    }

    /**
     * Returns true only when a new Kai was spawned; walking, fetching or refusing all return
     * false.
     */
    private static boolean summon(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        // Already within hearing: they want to talk to him, not pull him over.
        if (nearest(player) != null) return false;

        CastControl.Whereabouts whereabouts =
                CastControl.findKai(player.f_8924_, level, player.m_20182_());

        if (whereabouts.entity() != null) {
            NorviNorEntity found = whereabouts.entity();
            // The boss does not come when called.
            if (found.isBoss()) return false;
            // Reference comparison of levels is the test for "same dimension".
            if (found.m_9236_() == level) {
                // Same dimension: he walks to the player.
                if (found.canTakeOrders()) found.orderGo(player.m_20183_(), false);
            } else if (!found.isSitting()) {
                // Another dimension: fetched to a spot behind the player.
                CastControl.fetch(found, level, behind(level, player, 10.0), 0.0);
            }
            return false;
        }

        // He exists somewhere already: no second one.
        if (whereabouts.exists()) {
            // whereabouts.exists() without an entity counts as Kai existing but not being
            // reachable as an entity; no spawn follows.
            return false;
        }

        // Three blocks ahead, moved up out of solid blocks.
        BlockPos spot = BlockPos.m_274446_(
                player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(3.0)));
        // Raises the spot at most three blocks and stops at the first air block; if all three are
        // solid he spawns in the last one checked.
        for (int i = 0; i < 3 && !level.m_8055_(spot).m_60795_(); i++) spot = spot.m_7494_();

        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(level);
        if (kai == null) return false;

        // Centered on the block, with yaw 180 degrees from the player's, so he faces back at them.
        kai.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                player.m_146908_() + 180, 0);
        kai.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
        // Look at the player's eyes.
        kai.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        level.m_7967_(kai);
        level.m_5594_(null, spot, ModSounds.VOICE_NORVINOR.get(), SoundSource.HOSTILE, 1f, 1f);

        // Later he is collected into the player's inventory as an item.
        DelayedTasks.schedule(level.m_7654_(), CARRY_DELAY_TICKS, () -> collect(player, kai));
        return true;
    }

    /**
     * A standable spot up to {@code distance} blocks behind the player, with
     * two air blocks above it and solid ground below; the player's own
     * position if none is found.
     */
    public static BlockPos behind(ServerLevel level, ServerPlayer player, double distance) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking almost straight up or down leaves no horizontal direction, so the +Z axis is
        // used instead.
        if (flat.m_82556_() < 1.0E-4) {
            flat = new Vec3(0.0, 0.0, 1.0);
        }
        // Tries from far to near in 2-block steps; with distance 10 that is 10, 8, 6, 4 and 2,
        // each at heights -2 to +4, so 35 positions at most.
        for (double d = distance; d >= 2.0; d -= 2.0) {
            BlockPos base = BlockPos.m_274446_(player.m_20182_().m_82546_(flat.m_82541_().m_82490_(d)));
            for (int dy = -2; dy <= 4; dy++) {
                BlockPos pos = base.m_6630_(dy);
                // Needs air at the position and the two blocks above, and a non-air block below.
                if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                        && level.m_8055_(pos.m_6630_(2)).m_60795_() && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                    return pos;
                }
            }
        }
        return player.m_20183_();
    }

    private static boolean summonSpeed(ServerPlayer player) {
        // Like summon, it returns true only when a new Speed is spawned.
        if (nearestSpeed(player) != null) return false;

        ServerLevel level = player.m_284548_();

        SpeedEntity existing = CastControl.findSpeed(player.f_8924_, level, player.m_20182_());
        if (existing != null) {
            // Close by in this dimension he comes to the player, otherwise behind them.
            boolean inSight = existing.m_9236_() == level
                    && existing.m_20270_(player) <= 40.0F;
            CastControl.fetchSpeed(existing, level,
                    inSight ? player.m_20183_() : behind(level, player, 10.0),
                    inSight ? 1000.0 : 0.0);
            return false;
        }

        BlockPos spot = BlockPos.m_274446_(
                player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(3.0)));
        // Same placement rule as in summon: three blocks along the look vector, raised through up
        // to three solid blocks.
        for (int i = 0; i < 3 && !level.m_8055_(spot).m_60795_(); i++) spot = spot.m_7494_();

        SpeedEntity speed = ModEntities.SPEED.get().m_20615_(level);
        if (speed == null) return false;

        speed.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                player.m_146908_() + 180, 0);
        speed.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
        speed.m_7618_(EntityAnchorArgument.Anchor.EYES,
                player.m_146892_());
        level.m_7967_(speed);
        level.m_5594_(null, spot, ModSounds.VOICE_SPEED_TAUNT.get(), SoundSource.HOSTILE, 1f, 1f);
        return true;
    }

    private static boolean carriedByAnyone(ServerPlayer player) {
        // Any online player carrying a Kai, in the main inventory or the offhand.
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            for (ItemStack stack : other.m_150109_().f_35974_) {
                if (stack.m_150930_(ModItems.CARRIED_LA_PEACE.get())) return true;
            }
            if (other.m_150109_().f_35976_.stream()
                    .anyMatch(s -> s.m_150930_(ModItems.CARRIED_LA_PEACE.get()))) return true;
        }
        return false;
    }

    private static void collect(ServerPlayer player, NorviNorEntity kai) {
        // A Kai that died, was removed or became the boss in the meantime is left in the world.
        if (!kai.m_6084_() || kai.isBoss()) return;
        if (player.m_9232_()) return;
        kai.m_9236_()
                .m_5594_(null, kai.m_20183_(), ModSounds.TELEPORT.get(), SoundSource.HOSTILE,
                        0.8f, 1.2f);
        // The entity is removed before the item exists, so he is never both in the world and in
        // the inventory.
        kai.m_146870_();

        ItemStack carried = new ItemStack(ModItems.CARRIED_LA_PEACE.get());
        // Keeps his happiness on the item so a reply from the pocket uses the same mood.
        carried.m_41784_().m_128350_("Happiness", kai.getHappiness());
        Gifts.give(player, carried);
        player.m_5661_(Component.m_237115_("message.norvinor.carried").m_130940_(ChatFormatting.BLUE),
                true);
    }

    /** Ask the machine, then queue whatever it says for Kai to read out. */
    private static void respond(ServerPlayer player, @Nullable NorviNorEntity kai, String message) {
        // Reached with null only after summon spawned a new Kai and none was found in hearing
        // range.
        if (kai == null) return;

        // Orders in the player's words are applied right away.
        KaiOrders.Plan plan = KaiOrders.understand(player, kai, message);
        // Orders are applied before any AI check, so they work even when the model is off or
        // throttled.
        KaiOrders.apply(plan, kai, player);

        // Opened at once so this reply keeps its place in the speaker's queue; each path below
        // either readies or cancels it.
        ReplyQueue.Ticket ticket = ReplyQueue.open(kai);

        if (!NorviNorBrain.isConfigured()) {
            ticket.ready(() -> VoiceLines.speakAmbient(kai, player), ReplyQueue.SHORT_LINE);
            return;
        }

        boolean throttled = !NorviNorBrain.offCooldown(player);
        // Three outcomes: off cooldown means the model is asked; on cooldown with
        // aiAnswersEverything off gives a scripted line; on cooldown with it on cancels and shows
        // "too fast".
        boolean mayThink = NorviNorConfig.C.aiAnswersEverything.get() || !throttled;

        if (!mayThink) {
            ticket.ready(() -> VoiceLines.speakAmbient(kai, player), ReplyQueue.SHORT_LINE);
            return;
        }

        if (throttled) {
            ticket.cancel();
            player.m_5661_(Component.m_237115_("message.norvinor.too_fast")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }

        CompletableFuture<String> future = NorviNorBrain.reply(
                player, kai, message, NorviNorBrain.Speaker.KAI, kai.getHappiness(),
                plan.note());

        future.thenAccept(reply -> player.f_8924_.execute(() -> {
            if (player.m_9232_()) {
                ticket.cancel();
                return;
            }
            // An order in the reply is applied only if the player's words held none.
            KaiOrders.Split split = KaiOrders.split(reply, player, kai);
            String text = split.spoken();
            // plan.kind() NONE means the player's own words carried no order, so a reply cannot
            // override an order the player already gave.
            if (split.plan() != null && plan.kind() == KaiOrders.Kind.NONE && kai.m_6084_()) {
                KaiOrders.apply(split.plan(), kai, player);
            }
            // With the fallback setting off, the player sees the failure message in chat, not on
            // the action bar.
            if (text == null || text.isBlank()) {
                if (NorviNorConfig.C.fallbackToScriptedLines.get()) {
                    ticket.ready(() -> VoiceLines.speakAmbient(kai, player), ReplyQueue.SHORT_LINE);
                } else {
                    ticket.cancel();
                    player.m_5661_(whyHeIsQuiet(player), false);
                }
                return;
            }
            ticket.ready(() -> {
                // Checked again when the queued line plays, which can be later than the completion
                // of the future.
                if (!player.m_9232_()) {
                    deliver(player, kai, text);
                }
            }, text);
        }));
    }

    // Operators and the host get a different message than other players.
    private static Component whyHeIsQuiet(ServerPlayer player) {
        // Permission level 2 or being the world's host selects the message for those who can
        // change the setup.
        boolean canFix = player.m_20310_(2) || ProgressionManager.hostsThisWorld(player);
        return Component.m_237115_(
                canFix ? "message.norvinor.ai_failed" : "message.norvinor.ai_failed_server")
                .m_130940_(ChatFormatting.RED);
    }

    private static void respondAsSpeed(
            ServerPlayer player, SpeedEntity speed, String message) {
        // Same ticket pattern as respond, without order parsing; only a null reply triggers the
        // fallback, so an empty string would be shown as-is.
        ReplyQueue.Ticket ticket = ReplyQueue.open(speed);
        if (!NorviNorBrain.isConfigured()) {
            ticket.ready(() -> VoiceLines.speedTaunt(speed, player), ReplyQueue.SHORT_LINE);
            return;
        }
        if (!NorviNorBrain.offCooldown(player)) {
            ticket.cancel();
            player.m_5661_(Component.m_237115_("message.norvinor.too_fast")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }
        // Thinking as Speed, with his mood.
        CompletableFuture<String> future = NorviNorBrain.reply(
                player, null, message, NorviNorBrain.Speaker.SPEED, speed.getMood());
        future.thenAccept(reply -> player.f_8924_.execute(() -> {
            if (player.m_9232_()) {
                ticket.cancel();
                return;
            }
            if (reply == null) {
                if (NorviNorConfig.C.fallbackToScriptedLines.get()) {
                    ticket.ready(() -> VoiceLines.speedTaunt(speed, player), ReplyQueue.SHORT_LINE);
                } else {
                    ticket.cancel();
                    player.m_5661_(whyHeIsQuiet(player), false);
                }
                return;
            }
            ticket.ready(() -> {
                MutableComponent line = Component.m_237110_(
                        "chat.norvinor.speaker", speed.m_5446_(), Component.m_237113_(reply))
                        .m_130940_(speed.isEnraged() ? ChatFormatting.RED : ChatFormatting.GOLD);
                player.m_9236_().m_6263_(null,
                        speed.m_20185_(), speed.m_20186_(), speed.m_20189_(),
                        ModSounds.VOICE_SPEED_TAUNT.get(), SoundSource.HOSTILE, 0.9F, 1.0F);
                for (ServerPlayer near : listeners(player, speed)) {
                    near.m_213846_(line);
                    ModNetwork.toPlayer(near, new S2CSpeakPacket(reply, true, true));
                }
                CrossTalk.afterReply(player, speed, reply);
            }, reply);
        }));
    }

    /** Whether the player's look is within about 60 degrees of the entity's eyes. */
    private static boolean isFacing(ServerPlayer player, Entity entity) {
        // Eye to eye, so height differences count too.
        Vec3 toThem = entity.m_146892_().m_82546_(player.m_146892_());
        // Eyes in the same spot count as facing, which avoids normalizing a zero vector.
        if (toThem.m_82556_() < 1.0E-4) return true;
        // A dot product of unit vectors above 0.5 means an angle under 60 degrees.
        return player.m_20154_().m_82541_().m_82526_(toThem.m_82541_()) > 0.5;
    }

    @Nullable
    private static SpeedEntity nearestSpeed(ServerPlayer player) {
        int range = NorviNorConfig.C.chatHearingRange.get();
        // Zero or a negative setting means 512 blocks. The search area is the player's box grown
        // by this amount, so a candidate near a corner can be farther than the radius.
        double radius = range <= 0 ? 512.0 : range;
        List<SpeedEntity> listening = player.m_284548_().m_45976_(
                SpeedEntity.class, player.m_20191_().m_82400_(radius));
        SpeedEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (SpeedEntity candidate : listening) {
            double d = candidate.m_20280_(player);
            if (d < bestDistance) { bestDistance = d; best = candidate; }
        }
        return best;
    }

    private static void deliver(ServerPlayer player, NorviNorEntity kai, String reply) {
        // The colour and voice both follow hasRedEyes at the moment the line plays, not when it
        // was asked for.
        MutableComponent line =
                Component.m_237110_("chat.norvinor.speaker", kai.m_5446_(),
                        Component.m_237113_(reply))
                        .m_130940_(kai.hasRedEyes()
                                ? ChatFormatting.DARK_RED : ChatFormatting.BLUE);

        // The angry voice while his eyes are red.
        player.m_9236_().m_6263_(null, kai.m_20185_(), kai.m_20186_(), kai.m_20189_(),
                kai.hasRedEyes() ? ModSounds.VOICE_NORVINOR_ANGRY.get() : ModSounds.VOICE_NORVINOR.get(),
                SoundSource.HOSTILE, 0.8f, 1.0f);
        for (ServerPlayer near : listeners(player, kai)) {
            near.m_213846_(line);
            ModNetwork.toPlayer(near, new S2CSpeakPacket(reply, true, false));
        }

        CrossTalk.afterReply(player, kai, reply);
    }

    /**
     * Everyone who hears the speaker: every player within earshot of the
     * entity, and always the one who spoke.
     */
    public static List<ServerPlayer> listeners(ServerPlayer player, Entity speaker) {
        // Search box around the speaker in the speaker's level; the copy is needed because the
        // speaker is added afterwards.
        List<ServerPlayer> hearers = new ArrayList<>(
                speaker.m_9236_().m_45976_(ServerPlayer.class, speaker.m_20191_().m_82400_(EARSHOT)));
        // Added even if they are out of earshot or in another level, so the speaker always sees
        // the answer.
        if (!hearers.contains(player)) hearers.add(player);
        return hearers;
    }

    /** Nearest NorviNor within the chat hearing range. */
    @Nullable
    private static NorviNorEntity nearest(ServerPlayer player) {
        // Same radius rule as nearestSpeed; ties keep the first candidate in list order.
        int range = NorviNorConfig.C.chatHearingRange.get();
        double radius = range <= 0 ? 512.0 : range;
        List<NorviNorEntity> listening = player.m_284548_().m_45976_(NorviNorEntity.class,
                player.m_20191_().m_82400_(radius));

        NorviNorEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (NorviNorEntity candidate : listening) {
            double d = candidate.m_20280_(player);
            if (d < bestDistance) {
                bestDistance = d;
                best = candidate;
            }
        }
        return best;
    }
}
