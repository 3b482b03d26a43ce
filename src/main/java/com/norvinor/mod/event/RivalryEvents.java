package com.norvinor.mod.event;

import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.registry.ModSounds;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Fights between La Peace and Speed.
 * <p>
 * A fight either becomes a voice fight or a brawl: both sides go hostile and target each other, shouts are
 * scheduled through the fight, and a timer settles it. Damage between them is capped and neither is allowed
 * to be finished off; a hit that would drop one below 4 health ends the fight instead. Bosses never fight.
 */
public final class RivalryEvents
{
	/** 30 seconds. */
	private static final int FIGHT_TICKS = 600;
	/** After the fight, 60 seconds in which they leave each other alone. */
	static final int TRUCE_TICKS = 1_200;

	/** Speed entities currently in a fight, by UUID. */
	private static final Set<UUID> FIGHTING = ConcurrentHashMap.newKeySet();

	private RivalryEvents() {}

	/**
	 * Starts a fight if both are eligible; with the configured chance, and if possible, it becomes a voice
	 * fight instead of a brawl.
	 */
	public static void startFight(ServerLevel level, NorviNorEntity norviNor, SpeedEntity speed, int witnesses)
	{
		// Bosses, anyone not passing the liveness check, and either side still in a truce never
		// start a fight.
		if (norviNor.isBoss() || !norviNor.m_6084_() || !speed.m_6084_() || norviNor.inTruce() || speed.inTruce()) return;
		// The Speed is claimed before the roll, so it cannot join a second fight. The claim is
		// held whichever kind of fight follows, until release or settle removes it.
		if (!FIGHTING.add(speed.m_20148_())) return;

		double debateChance = NorviNorConfig.C.voiceFightChance.get();

		// VoiceFight.possible is only consulted after the roll passes. If it says no, the fight
		// falls back to a brawl rather than being dropped.
		if (debateChance > 0 && level.f_46441_.m_188500_() < debateChance && VoiceFight.possible(level, norviNor))
		{
			VoiceFight.start(level, norviNor, speed);
		}
		else
		{
			brawl(level, norviNor, speed);
		}
	}

	/** Starts a voice fight directly, without the config roll. */
	public static void startVoiceFight(ServerLevel level, NorviNorEntity norviNor, SpeedEntity speed)
	{
		if (norviNor.isBoss() || !norviNor.m_6084_() || !speed.m_6084_() || norviNor.inTruce() || speed.inTruce()) return;
		if (!FIGHTING.add(speed.m_20148_())) return;
		VoiceFight.start(level, norviNor, speed);
	}

	/** Frees the Speed entity for its next fight. */
	static void release(SpeedEntity speed)
	{
		FIGHTING.remove(speed.m_20148_());
	}

	/** The fight set lives in memory only; clear it when the server stops. */
	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event)
	{
		FIGHTING.clear();
	}

	static void brawl(ServerLevel level, NorviNorEntity norviNor, SpeedEntity speed)
	{
		// The checks are repeated because brawl is package-visible and can be reached without
		// going through startFight.
		if (norviNor.isBoss() || !norviNor.m_6084_() || !speed.m_6084_() || norviNor.inTruce() || speed.inTruce()) return;

		// The result is ignored: from startFight the UUID is already present, and a direct caller
		// still gets the Speed marked as fighting.
		FIGHTING.add(speed.m_20148_());

		// La Peace goes enraged, angry-faced and red-eyed for the fight.
		norviNor.setHappiness(-0.8F);
		norviNor.setMood(NorviNorMood.ENRAGED);
		norviNor.setFace(NorviNorFace.ANGRY);
		norviNor.setRedEyes(true);

		// They target each other; vanilla AI does the walking and swinging.
		norviNor.m_6710_(speed);
		speed.m_6710_(norviNor);

		// Opening shouts and an angry burst between them.
		speed.playShout(ModSounds.VOICE_DIAMOND_RAGE.get(), 1.5F, 1.2F);
		norviNor.playVoice(ModSounds.VOICE_NORVINOR_ANGRY.get(), 1.4F, 0.85F);
		level.m_8767_(ParticleTypes.f_123792_,
				(norviNor.m_20185_() + speed.m_20185_()) / 2.0,
				norviNor.m_20186_() + 1.6,
				(norviNor.m_20189_() + speed.m_20189_()) / 2.0,
				20, 1.0, 0.8, 1.0, 0.05);
		announce(level, norviNor, "message.norvinor.rivalry_start");

		// Every 5 seconds through the fight, one side chosen at random shouts.
		for (int t = 60; t < FIGHT_TICKS; t += 100)
		{
			DelayedTasks.schedule(level.m_7654_(), t, () ->
			{
				// These tasks stay scheduled if the fight settles early. This check only skips
				// them once either side fails the liveness check.
				if (!norviNor.m_6084_() || !speed.m_6084_()) return;
				if (level.f_46441_.m_188499_())
					speed.playShout(ModSounds.VOICE_DIAMOND.get(), 1.3F, 1.3F);
				else
					norviNor.playVoice(ModSounds.VOICE_NORVINOR_LOUD.get(), 1.2F, 0.9F);
			});
		}

		// Halfway through, a one-in-three chance that a watching player gets pulled in.
		DelayedTasks.schedule(level.m_7654_(), 300, () ->
		{
			if (!norviNor.m_6084_() || !speed.m_6084_()) return;
			if (level.f_46441_.m_188503_(3) != 0) return;

			// Nobody watching, nothing happens.
			ServerPlayer heckler = Witness.watching(level, norviNor);
			if (heckler == null) return;

			Ragebait.erupt(level, norviNor, speed, heckler);
		});

		// endFight does nothing if the Speed has already left FIGHTING, so a fight settled early
		// is not settled twice.
		DelayedTasks.schedule(level.m_7654_(), FIGHT_TICKS, () -> endFight(level, norviNor, speed));
	}

	/** A calm La Peace or Speed never hurts a player. */
	@SubscribeEvent
	public static void onPlayerAttacked(LivingAttackEvent event)
	{
		if (!(event.getEntity() instanceof Player)) return;

		DamageSource source = event.getSource();
		// Both entities of the damage source are checked, so the hit is cancelled if either one is
		// a calm La Peace or Speed.
		if (harmless(source.m_7639_()) || harmless(source.m_7640_()))
		{
			event.setCanceled(true);
		}
	}

	private static boolean harmless(@Nullable Entity e)
	{
		// A brawl sets happiness to -0.8 and settle to -0.3 while the Speed lives, both below this
		// bound. A La Peace stays hostile to players after a fight unless the Speed is gone.
		if (e instanceof NorviNorEntity la) return !la.isBoss() && la.getHappiness() > -0.2F;
		// settle leaves the Speed's mood at -0.7, below this bound.
		if (e instanceof SpeedEntity d) return !d.isEnraged() && !d.holdsGrudge() && d.getMood() > -0.6F;
		return false;
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event)
	{
		LivingEntity victim = event.getEntity();
		Entity cause = event.getSource().m_7639_();

		// FIGHTING is not checked here, so any hit between the two is capped and floored, even
		// outside a fight.
		boolean duel = (victim instanceof NorviNorEntity && cause instanceof SpeedEntity)
				|| (victim instanceof SpeedEntity && cause instanceof NorviNorEntity);
		if (!duel) return;

		NorviNorEntity la = victim instanceof NorviNorEntity l ? l : (NorviNorEntity) cause;
		SpeedEntity speed = victim instanceof SpeedEntity d ? d : (SpeedEntity) cause;

		// A hit during a truce is dropped entirely, not just capped.
		if (la.inTruce() || speed.inTruce())
		{
			event.setCanceled(true);
			return;
		}

		// Cap each hit so the fight lasts.
		event.setAmount(Math.min(event.getAmount(), 3.0F));

		// A hit that would leave the victim below 4 health is cancelled and ends the fight.
		if (victim.m_21223_() - event.getAmount() < 4.0F)
		{
			event.setCanceled(true);
			// The value passed is never below the current health or 4.
			victim.m_21153_(Math.max(victim.m_21223_(), 4.0F));
			// Either side being the victim settles the fight for both.
			if (la.m_9236_() instanceof ServerLevel sl) settle(sl, la, speed);
		}
	}

	// Ends a fight: both get a truce, drop their targets, heal up and calm down.
	static void settle(ServerLevel level, NorviNorEntity la, SpeedEntity speed)
	{
		// Captured before removal. settle can run from onHurt for a pair that was never fighting;
		// it then applies the truce and calming without an announcement.
		boolean wasFighting = FIGHTING.remove(speed.m_20148_());

		la.truce(TRUCE_TICKS);
		speed.truce(TRUCE_TICKS);

		// Clear the targets and attackers the fight left behind.
		if (la.m_5448_() instanceof SpeedEntity) la.m_6710_(null);
		speed.calmDown();
		la.m_6703_(null);
		speed.m_6703_(null);

		// A boss La Peace is neither healed nor calmed.
		if (la.m_6084_() && !la.isBoss())
		{
			la.m_5634_(la.m_21233_());
		}
		if (speed.m_6084_()) speed.m_5634_(speed.m_21233_());

		if (la.m_6084_() && !la.isBoss())
		{
			// -0.3 stays below the -0.2 bound in harmless, so a surviving rival leaves La Peace
			// able to hurt players.
			la.setHappiness(speed.m_6084_() ? -0.3F : 0.1F);
			// Red eyes stay only while the mood itself is hostile.
			if (!la.getMood().hostile) la.setRedEyes(false);
		}
		if (speed.m_6084_()) speed.setMood(-0.7F);

		if (wasFighting) announce(level, la, "message.norvinor.rivalry_end");
	}

	/**
	 * Neither side dies at the other's hand: a Speed while it is fighting, a La Peace unless it is a boss.
	 */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event)
	{
		LivingEntity died = event.getEntity();
		if (!(died instanceof NorviNorEntity) && !(died instanceof SpeedEntity)) return;

		// A Speed is spared only while fighting. A non-boss La Peace is spared from a Speed
		// outside fights too.
		if (died instanceof SpeedEntity d ? !FIGHTING.contains(d.m_20148_()) : ((NorviNorEntity) died).isBoss())
		{
			return;
		}
		Entity cause = event.getSource().m_7639_();
		boolean duel = (died instanceof NorviNorEntity && cause instanceof SpeedEntity)
				|| (died instanceof SpeedEntity && cause instanceof NorviNorEntity);
		if (!duel) return;

		// Cancel the death, leave 6 health and a short invulnerability window.
		event.setCanceled(true);
		died.m_21153_(6.0F);
		// 40 ticks is 2 seconds at 20 ticks per second.
		died.f_19802_ = 40;
	}

	private static void endFight(ServerLevel level, NorviNorEntity la, SpeedEntity speed)
	{
		if (!FIGHTING.contains(speed.m_20148_())) return; // Already settled.
		settle(level, la, speed);
	}

	private static void announce(ServerLevel level, NorviNorEntity la, String key)
	{
		// Only players within 32 blocks of La Peace's bounding box see the message; the drone
		// plays only if there is at least one.
		List<ServerPlayer> nearby = level.m_45976_(ServerPlayer.class, la.m_20191_().m_82400_(32));
		for (ServerPlayer p : nearby)
		{
			p.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GOLD), false);
		}
		if (!nearby.isEmpty())
		{
			level.m_5594_(null, la.m_20183_(), ModSounds.DRONE.get(), SoundSource.AMBIENT, 0.6F, 1.0F);
		}
	}
}
