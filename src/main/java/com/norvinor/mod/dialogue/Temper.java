package com.norvinor.mod.dialogue;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.registry.ModItems;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * How a player's words sour or sweeten La Peace and Speed.
 *
 * <p>Keyword sentiment from a short phrase list: the first matching band
 * decides the weight, which then nudges the nearby beast, or a carried
 * La Peace when no beast is given.
 */
public final class Temper {

	/** How near a beast has to be to have heard you. */
	private static final double EARSHOT = 32.0;
	/** Share of a word's weight that moves La Peace's happiness. */
	private static final float KAI_SHARE = 0.12F;
	/** Same, for Speed's mood. */
	private static final float SPEED_SHARE = 0.15F;
	/** Words alone never push a value past this, either way. */
	private static final float WORD_LIMIT = 0.5F;
	/** One weighed line per player per this many ticks. */
	private static final int LISTEN_GAP = 300;

	/**
	 * Game time of each player's last weighed line, keyed by UUID. Entries leave only through
	 * forget.
	 */
	private static final Map<UUID, Long> LAST_HEARD = new HashMap<>();

	/**
	 * Bands are scanned in this order and the first hit wins, so harsher bands come first. For
	 * example, "i love you idiot" weighs -0.55, because "idiot" is found before the 0.85 band is
	 * reached.
	 */
	private static final Weighted[] WORDS = new Weighted[] {
			new Weighted(-1.0F, "burn the diamond", "burn your diamond", "burn my diamond",
					"burn diamond", "burning diamond", "burn all the diamond",
					"burn every diamond", "destroy the diamond", "destroy your diamond",
					"destroy diamond", "melt the diamond", "melt your diamond",
					"melt diamond", "throw the diamond", "burn them all", "burn it all"),
			new Weighted(-0.85F, "fuck you", "fuck off", "screw you", "i hate you", "hate you",
					"kill yourself", "shut the fuck up", "you're trash", "you are trash",
					"you're garbage", "you are garbage", "you're worthless", "you are worthless"),
			new Weighted(-0.55F, "fuck", "shit", "bitch", "asshole", "bastard", "dickhead",
					"shut up", "stupid", "idiot", "moron", "dumbass", "dumb", "ugly",
					"loser", "you suck", "pathetic", "annoying", "useless", "clown", "broke"),
			new Weighted(0.85F, "i love you", "love you", "you're the best",
					"you are the best", "you're amazing", "you are amazing",
					"my favourite", "my favorite", "you're my friend", "you are my friend",
					"best friend"),
			new Weighted(0.55F, "thank you", "thanks", "sorry", "my bad", "please",
					"good job", "well done", "nice one", "you're cool", "you are cool",
					"you're funny", "you are funny", "respect", "goat", "king", "legend",
					"proud of you", "i like you", "friend", "welcome")
	};

	private Temper() {}

	/**
	 * The weight of what was said, or 0 when no phrase matches. The first
	 * matching band wins.
	 */
	public static float weigh(String speech) {
		// Null or blank speech weighs nothing.
		if (speech == null || speech.isBlank()) {
			return 0.0F;
		}
		// Padded with spaces so a phrase has to start and end on a word boundary.
		String said = " " + speech.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9' ]", " ")
				.replaceAll("\\s+", " ") + " ";
		// After cleanup "Thank-you!" becomes " thank you ", which the 0.55 band matches.
		for (Weighted band : WORDS) {
			for (String phrase : band.phrases) {
				// A space on both sides, so "walking" is not "king"; a plural s may end it, as in
				// "burn the diamonds".
				if (said.contains(" " + phrase + " ") || said.contains(" " + phrase + "s ")) {
					return band.weight;
				}
			}
		}
		return 0.0F;
	}

	/**
	 * Applies what the player said to the given entity, or to a carried
	 * La Peace when it is neither beast. Returns the weight, or 0 when
	 * nothing matched or the player spoke again too soon.
	 */
	public static float heard(ServerPlayer player, String speech, @Nullable Entity from) {
		float weight = weigh(speech);
		// Neutral speech returns before the cooldown check, so it never starts or resets the
		// timer.
		if (weight == 0.0F) {
			return 0.0F;
		}
		long now = player.m_9236_().m_46467_();
		Long last = LAST_HEARD.get(player.m_20148_());
		// Speech within LISTEN_GAP ticks of the last weighed line returns 0 and leaves the stored
		// time unchanged.
		if (last != null && now - last < LISTEN_GAP) {
			return 0.0F;
		}
		LAST_HEARD.put(player.m_20148_(), now);

		if (from instanceof NorviNorEntity kai) {
			// The weight is still returned so callers can react, even though nothing moves.
			if (kai.isBoss() || kai.m_5448_() != null) {
				// Words do not move the boss or a beast that is hunting.
				return weight;
			}
			// Upper bound for kind words: the hostile floor while the mood is
			// hostile, otherwise WORD_LIMIT.
			float room = Math.min(WORD_LIMIT, Math.max(kai.hostileFloor(), -WORD_LIMIT));
			if (!kai.getMood().hostile) {
				room = WORD_LIMIT;
			}
			// For example, weight 0.85 at happiness 0.45 with room 0.5 gives a delta of 0.102, of
			// which only 0.05 lands.
			float moved = room(kai.getHappiness(), weight * KAI_SHARE, room);
			kai.addHappiness(moved);
		} else if (from instanceof SpeedEntity speed) {
			if (speed.isEnraged() || speed.m_5448_() != null) {
				return weight;
			}
			// For example, 0.55 * 0.15 = 0.0825 of mood, capped at WORD_LIMIT either way.
			speed.addMood(room(speed.getMood(), weight * SPEED_SHARE, WORD_LIMIT));
			// Only the -1.0 band gets here. The mood drop is applied before the enrage.
			if (weight <= -1.0F) {
				// Threatening the diamonds enrages Speed.
				speed.enrage(player, 400);
			}
		} else {
			// A null speaker also lands here.
			shiftPocketed(player, weight * KAI_SHARE);
		}
		return weight;
	}

	/**
	 * How much of {@code delta} can land without pushing {@code current}
	 * above {@code cap} or below -WORD_LIMIT.
	 */
	private static float room(float current, float delta, float cap) {
		// A zero delta falls through to the lower branch and yields 0. Values already beyond a
		// bound are left there, not pulled back. For example, current -0.4 with delta -0.2 gives
		// -0.1.
		if (delta > 0.0F) {
			if (current >= cap) {
				return 0.0F;
			}
			return Math.min(delta, cap - current);
		}
		if (current <= -WORD_LIMIT) {
			return 0.0F;
		}
		return Math.max(delta, -WORD_LIMIT - current);
	}

	/** Drops the player's listening cooldown. */
	public static void forget(UUID id) {
		LAST_HEARD.remove(id);
	}

	/** The first carried La Peace takes the mood. */
	private static void shiftPocketed(ServerPlayer player, float amount) {
		// Main inventory first, then the offhand.
		for (ItemStack stack : player.m_150109_().f_35974_) {
			// Stops at the first carried La Peace, so only one stack is changed.
			if (shift(stack, amount)) {
				return;
			}
		}
		for (ItemStack stack : player.m_150109_().f_35976_) {
			if (shift(stack, amount)) {
				return;
			}
		}
	}

	/** Returns whether this stack was a carried La Peace. */
	private static boolean shift(ItemStack stack, float amount) {
		if (!stack.m_150930_(ModItems.CARRIED_LA_PEACE.get())) {
			return false;
		}
		// A stack with no Happiness tag counts as 0.
		float current = stack.m_41782_() && stack.m_41783_().m_128441_("Happiness")
				? stack.m_41783_().m_128457_("Happiness") : 0.0F;
		// The [-1, 1] clamp only matters when the stored value already lies outside what room
		// allows.
		stack.m_41784_().m_128350_("Happiness",
				Math.max(-1.0F, Math.min(1.0F, current + room(current, amount, WORD_LIMIT))));
		return true;
	}

	private record Weighted(float weight, String... phrases) {}
}
