package com.norvinor.mod.dialogue;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.event.ChatEvents;
import com.norvinor.mod.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * Voice lines for La Peace and Speed.
 *
 * <p>Lines are translation keys under {@code dialogue.*}. A line is picked
 * from the pool matching the current mood, sent to chat prefixed with the
 * speaker's name, and a matching voice sound plays at the speaker. Recently
 * used lines are avoided per player and pool.
 */
public final class VoiceLines {

	private VoiceLines() {}

	/**
	 * Keys are 1-based, so "dialogue.norvinor.calm." gives .1 to .8.
	 */
	private static final List<String> CALM_LINES = keys("dialogue.norvinor.calm.", 8);
	private static final List<String> CURIOUS_LINES = keys("dialogue.norvinor.curious.", 8);
	private static final List<String> SUSPICIOUS_LINES = keys("dialogue.norvinor.suspicious.", 8);
	private static final List<String> ANGRY_LINES = keys("dialogue.norvinor.angry.", 8);
	private static final List<String> ENRAGED_LINES = keys("dialogue.norvinor.enraged.", 8);
	private static final List<String> PEACEFUL_LINES = keys("dialogue.norvinor.peaceful.", 6);

	/**
	 * Phases 1 to 5. speakBoss clamps its phase into this range.
	 */
	private static final Map<Integer, List<String>> BOSS_LINES = Map.of(
			1, keys("dialogue.norvinor.boss.p1.", 4),
			2, keys("dialogue.norvinor.boss.p2.", 4),
			3, keys("dialogue.norvinor.boss.p3.", 4),
			4, keys("dialogue.norvinor.boss.p4.", 4),
			5, keys("dialogue.norvinor.boss.p5.", 4)
	);

	private static final List<String> SPEED_RAGE_LINES = keys("dialogue.speed.rage.", 6);
	private static final List<String> SPEED_TAUNT_LINES = keys("dialogue.speed.taunt.", 6);

	/** Recently picked lines, keyed by player UUID and pool tag. */
	private static final Map<String, Deque<String>> RECENT = new HashMap<>();
	/** How many recent lines are kept out of the next pick. */
	private static final int MEMORY = 4;

	/**
	 * Returns an immutable list of prefix + 1 through prefix + n.
	 */
	private static List<String> keys(String prefix, int n) {
		List<String> out = new ArrayList<>(n);
		for (int i = 1; i <= n; i++) {
			out.add(prefix + i);
		}
		return List.copyOf(out);
	}

	/**
	 * Memory is per player and tag, so two pools sharing a tag share memory.
	 */
	private static String pick(RandomSource rand, List<String> pool, UUID id, String tag) {
		String key = id + "/" + tag;
		Deque<String> recent = RECENT.computeIfAbsent(key, k -> new ArrayDeque<>());
		List<String> fresh = new ArrayList<>(pool);
		fresh.removeAll(recent);
		// When every pool line is recent, memory resets. With a pool of 4 and MEMORY 4, the fifth
		// pick may repeat the fourth.
		if (fresh.isEmpty()) {
			recent.clear();
			fresh = new ArrayList<>(pool);
		}
		String chosen = fresh.get(rand.m_188503_(fresh.size()));
		recent.addLast(chosen);
		// The oldest pick is dropped first, keeping at most MEMORY entries.
		while (recent.size() > MEMORY) {
			recent.removeFirst();
		}
		return chosen;
	}

	/** Drops the player's line memory. */
	public static void forget(UUID id) {
		// Matches the "uuid/" prefix that pick builds its keys with.
		RECENT.keySet().removeIf(k -> k.startsWith(id.toString() + "/"));
	}

	/**
	 * La Peace ambient voice. Sends a mood line to the listeners around
	 * {@code player}, prefixed with the entity's name, and plays a voice
	 * sound at the entity.
	 */
	public static void speakAmbient(NorviNorEntity entity, ServerPlayer player) {
		// Pacified wins over any mood. The "peace" tag keeps its memory apart from "mood" lines.
		if (entity.isPacified()) {
			say(player, entity, pick(entity.m_217043_(), PEACEFUL_LINES, player.m_20148_(), "peace"),
					ModSounds.VOICE_NORVINOR_CALM.get(), 0.7F, 1.0F, ChatFormatting.AQUA);
			return;
		}
		NorviNorMood mood = entity.getMood();
		// BOSS shares the enraged pool. All five calm-to-angry moods share the one "mood" tag.
		List<String> pool = switch (mood) {
			case CALM -> CALM_LINES;
			case CURIOUS -> CURIOUS_LINES;
			case SUSPICIOUS -> SUSPICIOUS_LINES;
			case ANGRY -> ANGRY_LINES;
			case ENRAGED, BOSS -> ENRAGED_LINES;
		};
		// ANGRY, ENRAGED and BOSS fall to the angry voice.
		SoundEvent voice = switch (mood) {
			case CALM, CURIOUS -> ModSounds.VOICE_NORVINOR_DISTANT.get();
			case SUSPICIOUS -> ModSounds.VOICE_NORVINOR.get();
			default -> ModSounds.VOICE_NORVINOR_ANGRY.get();
		};
		ChatFormatting color = mood.redEyes()
				? ChatFormatting.DARK_RED
				: ChatFormatting.BLUE;
		// Red-eyed moods play louder (1.1) and lower (0.85).
		say(player, entity, pick(entity.m_217043_(), pool, player.m_20148_(), "mood"),
				voice, mood.redEyes() ? 1.1F : 0.75F, mood.redEyes() ? 0.85F : 1.0F, color);
	}

	/** Boss-fight phase-specific line; pitched down for weight. */
	public static void speakBoss(NorviNorEntity entity, int phase) {
		// For example, phase 0 reads pool 1 and phase 9 reads pool 5. The memory tag below uses
		// the unclamped phase.
		List<String> pool = BOSS_LINES.getOrDefault(Math.max(1, Math.min(5, phase)), BOSS_LINES.get(1));
		// Sent to every player within 48 blocks of the boss.
		List<ServerPlayer> targets = entity.m_9236_().m_45976_(
				ServerPlayer.class,
				entity.m_20191_().m_82400_(48.0D));
		for (ServerPlayer target : targets) {
			target.m_213846_(Component.m_237110_("chat.norvinor.speaker",
					new Object[]{entity.m_5446_(),
					Component.m_237115_(pick(entity.m_217043_(), pool, target.m_20148_(), "boss" + phase))})
					.m_130940_(ChatFormatting.DARK_RED));
		}
		// The sound plays only if someone is in range. Pitch is 1.0 - phase * 0.05, for example
		// 0.85 at phase 3, and the phase is not clamped here.
		if (!targets.isEmpty()) {
			entity.m_9236_().m_6263_(null,
					entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
					phase >= 3 ? ModSounds.VOICE_NORVINOR_ANGRY.get() : ModSounds.VOICE_NORVINOR.get(),
					SoundSource.HOSTILE,
					1.2F, 1.0F - phase * 0.05F);
		}
	}

	/** Speed's rage line. */
	public static void speedRage(SpeedEntity entity, ServerPlayer player) {
		say(player, entity, pick(entity.m_217043_(), SPEED_RAGE_LINES, player.m_20148_(), "speedrage"),
				ModSounds.VOICE_DIAMOND_RAGE.get(), 1.3F, 1.0F, ChatFormatting.GOLD);
	}

	/** Speed's taunt line. */
	public static void speedTaunt(SpeedEntity entity, ServerPlayer player) {
		say(player, entity, pick(entity.m_217043_(), SPEED_TAUNT_LINES, player.m_20148_(), "speedtaunt"),
				ModSounds.VOICE_SPEED_TAUNT.get(), 1.0F, 1.0F, ChatFormatting.YELLOW);
	}

	/**
	 * One component is shared by all listeners. The sound plays at the speaker's position in
	 * the player's level.
	 */
	private static void say(ServerPlayer player, Entity speaker, String key,
							SoundEvent voice, float volume, float pitch, ChatFormatting color) {
		// Everyone ChatEvents counts as listening gets the line.
		MutableComponent shout =
				Component.m_237110_("chat.norvinor.speaker",
						new Object[]{speaker.m_5446_(),
						Component.m_237115_(key)}).m_130940_(color);
		for (ServerPlayer listener : ChatEvents.listeners(player, speaker)) {
			listener.m_213846_(shout);
		}
		player.m_9236_().m_6263_(null,
				speaker.m_20185_(), speaker.m_20186_(), speaker.m_20189_(),
				voice,
				SoundSource.HOSTILE,
				volume, pitch);
	}
}
