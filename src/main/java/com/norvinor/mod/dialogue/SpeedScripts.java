package com.norvinor.mod.dialogue;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.event.CastControl;
import com.norvinor.mod.event.ChatEvents;
import com.norvinor.mod.event.LapisGiftEvents;
import com.norvinor.mod.event.ReplyQueue;
import com.norvinor.mod.event.SpeedMoods;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CSpeakPacket;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.progression.Gifts;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModSounds;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * The story moments around the Speed minion: when he shows up, what he says, and how Kai
 * joins in.
 */
public final class SpeedScripts {

    /** One voice-line beat, in ticks. */
    private static final int BEAT = 45;
    /** How long a stare lasts, in ticks. */
    private static final int STARE_TICKS = 60;
    /** How far a spoken line carries. */
    private static final double RANGE = 32.0;

    // The first-lapis scene, as absolute tick offsets from its start.

    /** Speed calls the lapis a diamond. */
    private static final int FIRST_SPEED_SHOUTS = 0;
    /** Kai's correction. */
    private static final int FIRST_KAI_CORRECTS = 240;      // 12 s
    /** Speed asks what la peace is. */
    private static final int FIRST_SPEED_ASKS = 320;         // 16 s
    /** Kai insists. */
    private static final int FIRST_KAI_INSISTS = 440;        // 22 s
    /** Distance at which Speed counts as arrived. */
    private static final double ARRIVAL_RANGE = 5.0;
    /** Distance beyond which Speed is still walking over. */
    private static final double WALK_OVER = 40.0;

    /** Delay before Speed turns to watch Kai explain. */
    private static final int KAI_EXPLAINS = 60;
    /** Distance at which the two count as together. */
    private static final double TOGETHER = 3.0;
    /** How long to wait for the two to meet before the scene runs anyway. */
    private static final int MEET_WAIT = 100; // 5 s

    /** Short pause before a let-down line. */
    private static final int LETDOWN_LINE = 40; // 2 s
    /** How long the celebration twerk runs before the scene goes on. */
    private static final int TWERK_TICKS = 90;
    /** How often the celebration twerk happens again later: a coin flip. */
    private static final float TWERK_AGAIN_CHANCE = 0.5F;

    private SpeedScripts() {}

    /**
     * Speed's "W" for the first diamond. The progression flag makes it play only once per
     * world.
     */
    public static void celebrateFirstDiamond(ServerLevel level, SpeedEntity speed) {
        // The flag is set before the delayed line. If Speed is gone when the 15-tick delay ends,
        // the W is lost for this world and never retried.
        if (!WorldProgression.get(level).markSpeedSaidW()) {
            return;
        }
        DelayedTasks.schedule(level.m_7654_(), 15, () -> {
            if (!speed.m_6084_()) {
                return;
            }
            say(level, speed, "dialogue.speed.w", ChatFormatting.GOLD, true, "w");
        });
    }

    /** Handles chat said to Speed: "stare", Ronaldo or Messi, and "Messi is better". */
    public static boolean intercept(ServerPlayer player, SpeedEntity speed, String message) {
        // Punctuation, case and a name address shouldn't stop a match.
        String text = stripName(normalise(message));
        // Returning true means the chat was handled here. Returning false leaves the message to
        // other handlers.
        if (text.equals("stare")) {
            speed.stareAt(player, 200);
            return true;
        }
        boolean contested = text.equals("ronaldo or messi") || text.equals("messi or ronaldo");
        boolean blasphemy = text.equals("messi is better");
        if (!contested && !blasphemy) {
            return false;
        }
        if (!(speed.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (blasphemy) {
            // The wrong answer enrages him.
            say(level, speed, "dialogue.speed.messi_blasphemy", ChatFormatting.RED, true, "messi_blasphemy");
            speed.playShout(ModSounds.VOICE_DIAMOND_RAGE.get(), 1.5F, 1.0F);
            level.m_8767_(ParticleTypes.f_123792_, speed.m_20185_(), speed.m_20186_() + 1.9,
                    speed.m_20189_(), 18, 0.4, 0.4, 0.4, 0.03);
            speed.enrage(player, -1);
            return true;
        }
        say(level, speed, "dialogue.speed.ronaldo", ChatFormatting.GOLD, true, "ronaldo");
        speed.playShout(ModSounds.VOICE_SPEED_TAUNT.get(), 1.2F, 1.05F);
        return true;
    }

    /**
     * Strips a leading or trailing name address ("speed ronaldo or messi"), repeatedly,
     * before matching.
     */
    private static String stripName(String text) {
        // The loop runs until a full pass strips nothing, so "speed kai ronaldo or messi" becomes
        // "ronaldo or messi". It always ends because every strip shortens the text. A bare name
        // such as "speed" on its own is never stripped, since a space must follow or precede it.
        String[] names = {"la peace", "norvinor", "ishowspeed", "speed", "cenat", "kai"};
        boolean changed = true;
        while (changed) {
            changed = false;
            for (String name : names) {
                if (text.startsWith(name + " ")) {
                    text = text.substring(name.length() + 1);
                    changed = true;
                } else if (text.endsWith(" " + name)) {
                    text = text.substring(0, text.length() - name.length() - 1);
                    changed = true;
                }
            }
        }
        return text.strip();
    }

    /** Lowercases and strips punctuation, so chat matching only has to worry about words. */
    private static String normalise(String message) {
        // Runs of non-letters and non-digits collapse to one space. Leading ones are dropped
        // because nothing is written yet, and trailing ones are dropped because the space is only
        // added before the next letter. Example: "Messi, is BETTER!!" gives "messi is better".
        StringBuilder out = new StringBuilder(message.length());
        boolean space = false;
        for (int i = 0; i < message.length(); i++) {
            char c = Character.toLowerCase(message.charAt(i));
            if (Character.isLetterOrDigit(c)) {
                if (space && out.length() > 0) {
                    out.append(' ');
                }
                space = false;
                out.append(c);
            } else {
                space = true;
            }
        }
        return out.toString();
    }

    /** True until the first-lapis scene has played in this world. */
    public static boolean firstLapisFires(ServerLevel level) {
        return !WorldProgression.get(level).hasSeenFirstLapisScene();
    }

    /** Plays once per world: Speed calls the lapis a diamond and Kai corrects him. */
    public static void firstLapis(ServerLevel level, ServerPlayer player) {
        firstLapis(level, player, false);
    }

    public static void firstLapis(ServerLevel level, ServerPlayer player, boolean prebuilt) {
        // The mark call always runs first, so prebuilt still sets the flag but skips the
        // once-per-world return.
        if (!WorldProgression.get(level).markFirstLapisScene() && !prebuilt) {
            return;
        }
        SpeedEntity speed = arriveSpeed(level, player);
        if (speed == null) {
            return;
        }
        // Already close: he stays where he is; otherwise the spot is behind the player.
        BlockPos spot = speed.m_9236_() == level && speed.m_20270_(player) <= 8
                ? speed.m_20183_() : ChatEvents.behind(level, player, 5.0);
        // Held for the whole scene (27 s).
        speed.standAt(spot, 540);
        NorviNorEntity kai = arriveKai(level, player, spot);
        if (kai != null) {
            bringTogether(level, speed, kai, spot, player, 540);
        }
        // When the scene ends, release Kai if she is still only holding.
        if (kai != null) {
            // She is released only if she still has no order target and is holding. An order given
            // during the scene is left alone.
            DelayedTasks.schedule(level.m_7654_(), 540, () -> {
                if (kai.m_6084_() && kai.orderTarget() == null && kai.holdTicks() > 0) {
                    kai.clearOrder();
                }
            });
        }
        // A delay of FIRST_SPEED_SHOUTS (0) still goes through the scheduler, so the shout runs
        // after setup rather than inline.
        DelayedTasks.schedule(level.m_7654_(), FIRST_SPEED_SHOUTS, () -> {
            if (!speed.m_6084_() || player.m_9232_()) {
                return;
            }
            speed.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
            speed.setMood(0.9F);
            say(level, speed, "dialogue.speed.lapis_is_a_diamond", ChatFormatting.GOLD, true, "diamond_diamond");
            level.m_8767_(ParticleTypes.f_123748_, speed.m_20185_(), speed.m_20186_() + 1.8,
                    speed.m_20189_(), 12, 0.4, 0.5, 0.4, 0.02);
        });
        // Without a Kai, the scene is Speed's shout alone.
        if (kai == null) {
            return;
        }
        DelayedTasks.schedule(level.m_7654_(), FIRST_KAI_CORRECTS, () -> {
            if (!kai.m_6084_() || !speed.m_6084_()) {
                return;
            }
            kai.stareAt(speed, 300);
            kai.setFace(NorviNorFace.CALM);
            say(level, kai, "dialogue.norvinor.thats_la_peace", ChatFormatting.BLUE, false, "thats_la_peace");
        });
        DelayedTasks.schedule(level.m_7654_(), FIRST_SPEED_ASKS, () -> {
            if (!speed.m_6084_()) {
                return;
            }
            if (kai.m_6084_()) {
                speed.stareAt(kai, 220);
            }
            speed.setMood(-0.3F);
            say(level, speed, "dialogue.speed.wtf_is_la_peace", ChatFormatting.GOLD, true, "whats_norvinor");
        });
        DelayedTasks.schedule(level.m_7654_(), FIRST_KAI_INSISTS, () -> {
            if (!kai.m_6084_()) {
                return;
            }
            if (speed.m_6084_()) {
                kai.stareAt(speed, 100);
            }
            say(level, kai, "dialogue.norvinor.it_is_la_peace", ChatFormatting.BLUE, false, "norvinor");
        });
    }

    /**
     * Brings Speed to the player: the nearest one around walks over, a carried one is
     * fetched behind the player, otherwise a fresh one is spawned.
     */
    @Nullable
    private static SpeedEntity arriveSpeed(ServerLevel level, ServerPlayer player) {
        // This is the nearest Speed within 96 blocks of the player. He walks at speed 1.25 only
        // when more than 8 blocks away. A carried Speed is tried next, then a fresh one. Null
        // comes only when creation fails.
        SpeedEntity nearest = level.m_45976_(SpeedEntity.class,
                        player.m_20191_().m_82400_(96.0)).stream()
                .min(Comparator.comparingDouble(s -> s.m_20280_(player)))
                .orElse(null);
        if (nearest != null) {
            if (nearest.m_20270_(player) > 8) {
                nearest.m_21573_().m_5624_(player, 1.25);
            }
            return nearest;
        }
        SpeedEntity carried = CastControl.findSpeed(level.m_7654_(), level, player.m_20182_());
        if (carried != null) {
            return CastControl.fetchSpeed(carried, level,
                    ChatEvents.behind(level, player, 8.0), 0.0);
        }
        SpeedEntity fresh = ModEntities.SPEED.get().m_20615_(level);
        if (fresh == null) {
            return null;
        }
        place(level, fresh, player, 0);
        return fresh;
    }

    /**
     * The NorviNor who answers, sent to stand beside the scene. If none is around, one is
     * unpocketed from the player or spawned there.
     */
    @Nullable
    private static NorviNorEntity arriveKai(ServerLevel level, ServerPlayer player, BlockPos spot) {
        // The mark is computed once and used for the walk order, the unpocket and a spawn alike.
        BlockPos kaiSpot = beside(level, spot, player);
        CastControl.Whereabouts found = CastControl.findKai(level.m_7654_(), level, player.m_20182_());
        NorviNorEntity kai = found.entity();
        if (kai != null) {
            // Returning null lets the scene run without her.
            if (kai.isBoss() || kai.isSitting()) {
                return null;       // boss fights and rest: hands off
            }
            // Close enough: she walks over instead of being fetched.
            if (kai.m_9236_() != level || kai.m_20270_(player) > 40) {
                // In another level or more than 40 blocks away, she is fetched to 12 blocks behind
                // the player.
                kai = CastControl.fetch(kai, level, ChatEvents.behind(level, player, 12.0), 0.0);
            }
            kai.clearSighting();
            kai.clearBuild();
            // She is sent to her mark only while m_5448_ is null.
            if (kai.m_5448_() == null) {
                kai.orderGo(kaiSpot, false);
            }
            return kai;
        }
        if (found.carrier() != null) {
            // Carried by someone else: not hers to answer.
            if (found.carrier() != player) {
                return null;
            }
            NorviNorEntity unpocketed = CastControl.unpocket(player, level, kaiSpot);
            if (unpocketed != null) {
                calm(unpocketed);
            }
            return unpocketed;
        }
        NorviNorEntity fresh = ModEntities.LA_PEACE.get().m_20615_(level);
        if (fresh == null) {
            return null;
        }
        fresh.m_7678_(kaiSpot.m_123341_() + 0.5, kaiSpot.m_123342_(), kaiSpot.m_123343_() + 0.5, 0.0F, 0.0F);
        fresh.m_6518_(level, level.m_6436_(kaiSpot), MobSpawnType.EVENT, null, null);
        fresh.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        level.m_7967_(fresh);
        calm(fresh);
        return fresh;
    }

    /** An arriving NorviNor starts calm, without red eyes. */
    private static void calm(NorviNorEntity kai) {
        kai.setFace(NorviNorFace.CALM);
        kai.setRedEyes(false);
    }

    /**
     * A free two-block column two blocks to the side of the centre, perpendicular to the
     * line from the player, trying one side and then the other.
     */
    private static BlockPos beside(ServerLevel level, BlockPos centre, ServerPlayer player) {
        // The side vector is (-z, 0, x) of centre minus player, scaled to length 2. Example: with
        // the player 4 blocks west of the centre, playerSide is (4,0,0), side is (0,0,4), and
        // after scaling it is (0,0,2). With the player on the centre, the vector is near zero and
        // +x is used instead.
        Vec3 mid = Vec3.m_82539_(centre);
        Vec3 playerSide = mid.m_82546_(player.m_20182_());
        Vec3 side = new Vec3(-playerSide.f_82481_, 0, playerSide.f_82479_);
        if (side.m_82556_() < 1.0E-4) {
            side = new Vec3(1, 0, 0);
        }
        side = side.m_82541_().m_82490_(2.0);
        for (Vec3 flank : new Vec3[]{side, side.m_82548_()}) {
            BlockPos at = BlockPos.m_274446_(mid.m_82549_(flank));
            // The heights run from -2 to 3. A height passes when it and the two blocks above pass
            // m_60795_ and the block below does not.
            for (int dy = -2; dy <= 3; dy++) {
                BlockPos up = at.m_6630_(dy);
                if (level.m_8055_(up).m_60795_() && level.m_8055_(up.m_7494_()).m_60795_()
                        && level.m_8055_(up.m_6630_(2)).m_60795_()
                        && !level.m_8055_(up.m_7495_()).m_60795_()) {
                    return up;
                }
            }
        }
        return centre;                // walled both flanks: fall back to the centre
    }

    /**
     * Spawns a fresh mob a few blocks behind the player, on the first free two-block gap,
     * or on the player if there is none.
     */
    private static void place(ServerLevel level, Mob mob, ServerPlayer player, int angleOffset) {
        // Adding 180 degrees gives the direction behind the player, and angleOffset turns it
        // further. Distances go from 5 down to 1 and heights from 0 to 3, and the first passing
        // block wins. The fallback on the player skips the look-at.
        double yaw = Math.toRadians(player.m_146908_() + 180.0 + angleOffset);
        for (double dist = 5.0; dist >= 1.0; dist -= 1.0) {
            int x = (int) Math.round(player.m_20185_() + Math.sin(-yaw) * dist);
            int z = (int) Math.round(player.m_20189_() + Math.cos(yaw) * dist);
            for (int dy = 0; dy <= 3; dy++) {
                BlockPos at = new BlockPos(x, (int) player.m_20186_() + dy, z);
                if (level.m_8055_(at).m_60795_() && level.m_8055_(at.m_7494_()).m_60795_()) {
                    mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
                    mob.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
                    mob.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
                    level.m_7967_(mob);
                    return;
                }
            }
        }
        mob.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), 0.0F, 0.0F);
        mob.m_6518_(level, level.m_6436_(player.m_20183_()), MobSpawnType.EVENT, null, null);
        level.m_7967_(mob);
    }

    /**
     * Speed is handed lapis: he celebrates it as a diamond, then realises it isn't, and the
     * item goes on to Kai or back to the player.
     */
    public static void lapisGiven(ServerLevel level, SpeedEntity speed, ServerPlayer player, ItemStack lapis) {
        lapisGiven(level, speed, player, lapis, false);
    }

    public static void lapisGiven(ServerLevel level, SpeedEntity speed, ServerPlayer player,
                                  ItemStack lapis, boolean prebuilt) {
        // Without the gag, the lapis is simply passed on so it is never lost.
        if (!speed.startLapisGag() && !prebuilt) {
            passOn(level, speed, player, lapis);
            return;
        }
        if (!WorldProgression.get(level).markLapisGag() && !prebuilt) {
            passOn(level, speed, player, lapis);
            return;
        }
        speed.setMood(1.0F);
        speed.playShout(ModSounds.VOICE_DIAMOND.get(), 1.4F, 1.1F);
        level.m_8767_(ParticleTypes.f_123748_, speed.m_20185_(), speed.m_20186_() + 1.8,
                speed.m_20189_(), 14, 0.4, 0.5, 0.4, 0.02);
        SpeedMoods.twerk(level, speed, player, player);
        BlockPos spot = speed.m_20183_();
        // 370 ticks = TWERK_TICKS 90 + MEET_WAIT 100 + explain's release at 180, which is the
        // longest the scene can run.
        int standFor = 370;
        speed.standAt(spot, standFor);
        // Kai walks over while he twerks.
        NorviNorEntity kai = arriveKai(level, player, spot);
        if (kai != null) {
            bringTogether(level, speed, kai, spot, player, standFor);
        }
        DelayedTasks.schedule(level.m_7654_(), TWERK_TICKS, () -> {
            if (!speed.m_6084_()) {
                if (!player.m_9232_()) Gifts.give(player, lapis);    // he's gone: the item goes back
                return;
            }
            if (kai != null && kai.m_6084_()) {
                // The scene opens once the two are together.
                whenTogether(level, speed, kai, 0, () -> explain(level, speed, kai, player, lapis));
            } else {
                realiseAlone(level, speed, player, lapis);
            }
        });
    }

    /**
     * Brings the two together. If Kai can reach the spot beside the scene she walks there;
     * otherwise Speed walks to her, and both are held at their marks.
     */
    private static void bringTogether(ServerLevel level, SpeedEntity speed, NorviNorEntity kai,
                                      BlockPos spot, ServerPlayer player, int holdTicks) {
        // Nothing happens if she is in another level, already within TOGETHER (3), or cannot take
        // orders.
        if (kai.m_9236_() != level || kai.m_20270_(speed) <= TOGETHER || !kai.canTakeOrders()) {
            return;
        }
        BlockPos meet = beside(level, spot, player);
        // meet is the same spot arriveKai sent her to. If it is reachable, her existing order
        // stands.
        Path kaiPath = kai.m_21573_().m_7864_(meet, 1);
        if (kaiPath != null && kaiPath.m_77403_()) {
            return;      // she can reach it: she comes to him
        }
        // She can't get there, so he walks to her mark, if he can reach it.
        BlockPos besideKai = beside(level, kai.m_20183_(), player);
        Path speedPath = speed.m_21573_().m_7864_(besideKai, 1);
        // If neither path is reachable, neither mob is moved and whenTogether's timeout starts the
        // scene anyway.
        if (speedPath != null && speedPath.m_77403_()) {
            kai.orderStay(holdTicks);
            speed.standAt(besideKai, holdTicks);
        }
    }

    /** Kai's line first, then Speed's "are you serious", and the lapis goes to her. */
    private static void explain(ServerLevel level, SpeedEntity speed, NorviNorEntity kai,
                                ServerPlayer player, ItemStack lapis) {
        // Clearing her order releases the hold set by bringTogether, so the stare and line can
        // play.
        kai.clearOrder();
        kai.stareAt(speed, 180);
        kai.setFace(NorviNorFace.CALM);
        say(level, kai, "dialogue.norvinor.thats_la_peace", ChatFormatting.BLUE, false, "thats_la_peace");
        DelayedTasks.schedule(level.m_7654_(), KAI_EXPLAINS, () -> {
            if (speed.m_6084_() && kai.m_6084_()) {
                speed.stareAt(kai, 100);
            }
        });
        // The lapis changes hands at 120 ticks, together with Speed's line. If neither Kai nor the
        // player passes the check, it is not handed out here.
        DelayedTasks.schedule(level.m_7654_(), 120, () -> {
            if (!speed.m_6084_()) {
                if (!player.m_9232_()) Gifts.give(player, lapis);    // he's gone: the item goes back
                return;
            }
            say(level, speed, "dialogue.speed.are_you_serious", ChatFormatting.GOLD, true, "are_you_serious");
            speed.setMood(-0.7F);
            if (kai.m_6084_()) {
                LapisGiftEvents.acceptLapis(level, kai, lapis);
            } else if (!player.m_9232_()) {
                Gifts.give(player, lapis);    // she's gone: the item still lands
            }
        });
        // Speed's hold ends at 180 ticks, and the later twerk counts from this point.
        int start = 180;
        DelayedTasks.schedule(level.m_7654_(), start, () -> {
            speed.standAt(null, 0);
            if (kai.m_6084_() && kai.orderTarget() == null && kai.holdTicks() > 0) {
                kai.clearOrder();  // both are released together
            }
        });
        maybeTwerkAgain(level, speed, start);
    }

    /** No Kai: Speed realises on his own and the lapis goes back to the player. */
    private static void realiseAlone(ServerLevel level, SpeedEntity speed, ServerPlayer player, ItemStack lapis) {
        if (!player.m_9232_()) {
            speed.stareAt(player, 100);
        }
        // 60 ticks matches the 100-tick stare, and the hold ends at 120.
        DelayedTasks.schedule(level.m_7654_(), 60, () -> {
            if (!speed.m_6084_()) {
                if (!player.m_9232_()) Gifts.give(player, lapis);    // he's gone: the item goes back
                return;
            }
            say(level, speed, "dialogue.speed.are_you_serious", ChatFormatting.GOLD, true, "are_you_serious");
            speed.setMood(-0.7F);
            if (!player.m_9232_()) {
                Gifts.give(player, lapis);
            }
        });
        int start = 120;
        DelayedTasks.schedule(level.m_7654_(), start, () -> speed.standAt(null, 0));
        maybeTwerkAgain(level, speed, start);
    }

    /** Kai close by? Hand it to her. Otherwise it goes back to the player. */
    private static void passOn(ServerLevel level, SpeedEntity speed, ServerPlayer player, ItemStack lapis) {
        NorviNorEntity kai = CastControl.kaiNear(level, speed.m_20182_());
        // Boss Kais are skipped. She must be within 16 blocks of Speed, otherwise the lapis goes
        // back to the player.
        if (kai != null && !kai.isBoss() && kai.m_20270_(speed) <= 16.0F) {
            speed.stareAt(kai, 30);
            LapisGiftEvents.acceptLapis(level, kai, lapis);
        } else {
            speed.stareAt(player, 30);
            Gifts.give(player, lapis);
        }
    }

    /**
     * Sometimes, a while after the scene, he twerks again for the nearest player if he is
     * otherwise idle.
     */
    private static void maybeTwerkAgain(ServerLevel level, SpeedEntity speed, int dropTicks) {
        // The rest runs only when the roll is under TWERK_AGAIN_CHANCE.
        if (level.f_46441_.m_188501_() >= TWERK_AGAIN_CHANCE) {
            return;
        }
        // Some random time after the scene ends.
        int when = dropTicks + 200 + level.f_46441_.m_188503_(400);
        DelayedTasks.schedule(level.m_7654_(), when, () -> {
            if (speed.m_6084_() && !speed.isEnraged() && speed.m_5448_() == null && !speed.isStaring()
                    && !speed.isTwerking() && !speed.isDancing()) {
                // He twerks only if the nearest player within 16 blocks is a ServerPlayer.
                // Otherwise nothing happens.
                ServerPlayer near = level.m_45930_(speed, 16.0) instanceof ServerPlayer ps ? ps : null;
                if (near != null) {
                    SpeedMoods.twerk(level, speed, near, near);
                }
            }
        });
    }

    /**
     * Waits until the two are together, then runs the rest of the scene. It also runs if
     * Kai is gone or the wait reaches {@link #MEET_WAIT} ticks.
     */
    private static void whenTogether(ServerLevel level, SpeedEntity speed, Entity kai, int waited,
                                     Runnable scene) {
        // Speed gone ends the scene silently.
        if (!speed.m_6084_()) {
            return;
        }
        // The distance is compared against TOGETHER * TOGETHER (9). Polling every 5 ticks makes
        // waited go 0, 5, … 100, so the scene runs by tick 100 at the latest.
        if (!kai.m_6084_() || speed.m_20280_(kai) <= TOGETHER * TOGETHER || waited >= MEET_WAIT) {
            scene.run();
            return;
        }
        DelayedTasks.schedule(level.m_7654_(), 5, () -> whenTogether(level, speed, kai, waited + 5, scene));
    }

    /** Speed's "are you serious" on its own. */
    public static void areYouSerious(ServerLevel level, SpeedEntity speed, @Nullable ServerPlayer player) {
        // The 70-tick stare outlasts the 60-tick delay before the line.
        if (!speed.m_6084_()) {
            return;
        }
        if (player != null) {
            speed.stareAt(player, 70);
        }
        DelayedTasks.schedule(level.m_7654_(), 60, () -> {
            if (!speed.m_6084_()) {
                return;
            }
            say(level, speed, "dialogue.speed.are_you_serious", ChatFormatting.GOLD, true, "are_you_serious");
            speed.setMood(-0.7F);
        });
    }

    private static void say(ServerLevel level, Mob who, String key, ChatFormatting color, boolean speed) {
        say(level, who, key, color, speed, "");
    }

    private static void say(ServerLevel level, Mob who, String key, ChatFormatting color, boolean speed,
                            String soundId) {
        MutableComponent line = Component.m_237115_(key);
        Component msg = Component.m_237110_("chat.norvinor.speaker", who.m_5446_(), line).m_130940_(color);
        // This is recorded before the broadcast and runs even when no player is in range.
        ReplyQueue.spoke(who, 8);
        // Each player within RANGE (32) gets both the chat line and the voice packet. Players
        // farther away get neither.
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, who.m_20191_().m_82400_(RANGE))) {
            p.m_213846_(msg);
            ModNetwork.toPlayer(p, new S2CSpeakPacket(key, true, speed, soundId));
        }
    }
}
