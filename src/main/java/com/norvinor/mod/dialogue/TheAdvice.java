package com.norvinor.mod.dialogue;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.event.ChatEvents;
import com.norvinor.mod.event.ReplyQueue;
import com.norvinor.mod.progression.DelayedTasks;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The advice: a scripted conversation between La Peace and the player,
 * one line per beat, followed by La Peace's closing moment.
 */
public final class TheAdvice {

	private TheAdvice() {}

	/**
	 * kai true means La Peace speaks. False means the line is shown under the player's name.
	 */
	private record Line(boolean kai, String key) {}

	/** Ticks between two lines. */
	private static final int BEAT = 148;

	/**
	 * Line i starts at i * BEAT ticks. The 16 lines span 0 to 2220.
	 */
	private static final Line[] SCRIPT = {
			new Line(true, "advice.norvinor.k1"),
			new Line(true, "advice.norvinor.k2"),
			new Line(false, "advice.norvinor.p1"),
			new Line(true, "advice.norvinor.k3"),
			new Line(true, "advice.norvinor.k4"),
			new Line(false, "advice.norvinor.p2"),
			new Line(true, "advice.norvinor.k5"),
			new Line(true, "advice.norvinor.k6"),
			new Line(false, "advice.norvinor.p3"),
			new Line(true, "advice.norvinor.k7"),
			new Line(true, "advice.norvinor.k8"),
			new Line(false, "advice.norvinor.p4"),
			new Line(true, "advice.norvinor.k9"),
			new Line(true, "advice.norvinor.k10"),
			new Line(false, "advice.norvinor.p5"),
			new Line(true, "advice.norvinor.k11"),
	};

	/** Ticks reserved for the closing clip after the script. */
	private static final int CLIP_TICKS = 1_380;

	/** Tick of La Peace's closing moment, one beat after the last line starts. */
	public static int spokenAt() {
		// 16 * 148 = 2368, one beat after the last line at 2220.
		return SCRIPT.length * BEAT;
	}

	/** Total length of the conversation, closing clip included. */
	public static int lengthTicks() {
		// 2368 + 1380 + 148 = 3896 ticks in all.
		return spokenAt() + CLIP_TICKS + BEAT;
	}

	/**
	 * Plays the conversation to the player and everyone listening, one line
	 * per beat. Does nothing once the player has disconnected.
	 */
	public static void play(ServerLevel level, ServerPlayer player, @Nullable NorviNorEntity kai) {
		// Checked again inside every task, because the player can leave between scheduling and
		// running.
		if (player.m_9232_()) {
			return;
		}
		// The name is captured once and reused by every scheduled line.
		String human = player.m_36316_().getName();
		if (kai != null) {
			// After the script La Peace faces the player for the closing moment.
			// Scheduled before the lines. It is skipped if the player left or La Peace is no
			// longer alive by then.
			DelayedTasks.schedule(level.m_7654_(), spokenAt(), () -> {
				if (player.m_9232_() || !kai.m_6084_()) {
					return;
				}
				kai.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
				Moments.kai(level, kai, "advice");
			});
		}
		for (int i = 0; i < SCRIPT.length; i++) {
			final int index = i;
			// Each line is its own task; index is copied so each lambda keeps its own slot.
			DelayedTasks.schedule(level.m_7654_(), index * BEAT, () -> {
				if (player.m_9232_()) {
					return;
				}
				Line line = SCRIPT[index];
				// La Peace turns only on its own lines, and only while alive.
				if (kai != null && kai.m_6084_() && line.kai()) {
					// La Peace looks at the player while speaking.
					kai.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
				}
				MutableComponent who = line.kai()
						? Component.m_237115_("entity.norvinor.la_peace")
						: Component.m_237113_(human);
				// Every key gets the player's name as argument 0, whoever speaks.
				MutableComponent text = Component.m_237110_(line.key(), new Object[]{human});
				MutableComponent shout =
						Component.m_237110_("chat.norvinor.speaker", new Object[]{who, text})
								.m_130940_(line.kai() ? ChatFormatting.AQUA : ChatFormatting.WHITE);
				if (kai != null) {
					// Called for every line, the player's included, whenever kai was given.
					ReplyQueue.spoke(kai, 12);
				}
				// Listeners are gathered around the player, so the script still plays when kai is
				// null.
				for (ServerPlayer listener : ChatEvents.listeners(player, player)) {
					listener.m_213846_(shout);
				}
			});
		}
	}
}
