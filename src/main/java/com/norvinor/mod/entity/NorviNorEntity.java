package com.norvinor.mod.entity;

import com.norvinor.mod.ai.KaiHands;
import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.dialogue.VoiceLines;
import com.norvinor.mod.entity.ai.NorviNorBossAttackGoal;
import com.norvinor.mod.entity.ai.NorviNorBuildGoal;
import com.norvinor.mod.entity.ai.NorviNorFollowGoal;
import com.norvinor.mod.entity.ai.NorviNorOrderGoal;
import com.norvinor.mod.entity.ai.NorviNorStalkGoal;
import com.norvinor.mod.entity.ai.NorviNorTeleportGoal;
import com.norvinor.mod.entity.ai.NorviNorWatchGoal;
import com.norvinor.mod.event.CastControl;
import com.norvinor.mod.event.DiamondEvents;
import com.norvinor.mod.event.JumpscareSystem;
import com.norvinor.mod.event.ReplyQueue;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * La Peace — a mood-driven mob that can turn into a five-phase boss with a
 * boss bar. Her Happiness (-1..1) picks her face and decides whether she
 * hunts players.
 */
public class NorviNorEntity extends Monster {

	/**
	 * Mood, face, phase and animation are sent as byte ordinals and saved as ordinals. Reordering
	 * those enums changes what clients and saved entities read.
	 */
	private static final EntityDataAccessor<Byte> DATA_MOOD =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135027_);
	private static final EntityDataAccessor<Byte> DATA_FACE =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135027_);
	private static final EntityDataAccessor<Boolean> DATA_RED_EYES =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_BOSS =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Byte> DATA_PHASE =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135027_);
	/** Fade amount, clamped to 0..1. */
	private static final EntityDataAccessor<Float> DATA_FADE =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135029_);
	/** Kindness toward players; drives the face (see Happiness region). */
	private static final EntityDataAccessor<Float> DATA_HAPPINESS =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135029_);

	/** Current animation id synced to clients. */
	private static final EntityDataAccessor<Byte> DATA_ANIM =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135027_);
	private static final EntityDataAccessor<Boolean> DATA_SITTING =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135035_);
	public static final byte ANIM_IDLE = 0, ANIM_WALK = 1, ANIM_RUN = 2, ANIM_ATTACK = 3, ANIM_TELEPORT = 4;

	private final ServerBossEvent bossBar = new ServerBossEvent(
			Component.m_237115_("entity.norvinor.la_peace"), BossEvent.BossBarColor.BLUE,
			BossEvent.BossBarOverlay.PROGRESS);

	private boolean sighting = false;
	private int sightingTicks = 0;
	private int voiceCooldown = 200;
	private int stareTicks = 0;
	/** Stare target by UUID; resolved against the server level each tick. */
	@Nullable private UUID stareTarget = null;
	@Nullable private Vec3 stareAtPos = null;
	@Nullable private BlockPos orderTarget = null;
	private boolean orderEnter = false;
	private int holdTicks = 0;
	/** La Peace's carry-pack. */
	private final SimpleContainer pack = new SimpleContainer(27);
	/** Active structure-building job (server side). */
	@Nullable private NorviNorBuildGoal.Job buildJob = null;
	/** Cooldown for lapis remarks; counts down each server tick. */
	private int lapisRemarkCooldown = 0;
	private int animTicks = 0;
	/** Ticks left on the attack animation. */
	private int attackAnimTicks = 0;
	/**
	 * When >0, the belt-swing arm animation is mirrored into DATA_BELT.
	 * 20 ticks ≈ one ~1 s swing.
	 */
	private int beltTicks;
	private static final int BELT_SWING_TICKS = 20;
	/** Synced belt-swing flag. */
	private static final EntityDataAccessor<Boolean> DATA_BELT =
			SynchedEntityData.m_135353_(NorviNorEntity.class, EntityDataSerializers.f_135035_);

	/** Y captured when she sits down. */
	private double sitY;

	/** Ticks during which Kai won't target a Speed. */
	private int truceTicks;

	public NorviNorEntity(EntityType<? extends NorviNorEntity> type, Level level) {
		super(type, level);
		this.f_21364_ = 50;
		this.m_21530_();
		// The bar stays hidden until becomeBoss or a boss reload shows it.
		this.bossBar.m_8321_(false);
	}

	/* ------------------------------------------------------------- attributes */

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, 60.0D)
				.m_22268_(Attributes.f_22279_, 0.28D)
				.m_22268_(Attributes.f_22281_, 6.0D)
				.m_22268_(Attributes.f_22277_, 64.0D)
				.m_22268_(Attributes.f_22278_, 0.6D);
	}

	/* ------------------------------------------------------------- data */

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_MOOD, (byte) NorviNorMood.CALM.ordinal());
		// The default face is CALM even though Happiness 0 would pick CONFUSED. The first
		// setHappiness call replaces it.
		this.f_19804_.m_135372_(DATA_FACE, (byte) NorviNorFace.CALM.ordinal());
		this.f_19804_.m_135372_(DATA_RED_EYES, false);
		this.f_19804_.m_135372_(DATA_BOSS, false);
		this.f_19804_.m_135372_(DATA_PHASE, (byte) 0);
		this.f_19804_.m_135372_(DATA_FADE, 0f);
		this.f_19804_.m_135372_(DATA_ANIM, ANIM_IDLE);
		this.f_19804_.m_135372_(DATA_HAPPINESS, 0f);
		this.f_19804_.m_135372_(DATA_SITTING, false);
		this.f_19804_.m_135372_(DATA_BELT, false);
	}

	/* ------------------------------------------------------------- goals */

	@Override
	protected void m_8099_() {
		// Lower numbers win. Goals that share a priority, such as the boss, order, build and melee
		// goals at 1, do not preempt one another.
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new NorviNorBossAttackGoal(this));
		this.f_21345_.m_25352_(1, new NorviNorOrderGoal(this));
		this.f_21345_.m_25352_(1, new NorviNorBuildGoal(this));
		this.f_21345_.m_25352_(2, new OpenDoorGoal(this, true));
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.15D, true));
		this.f_21345_.m_25352_(2, new NorviNorFollowGoal(this));
		this.f_21345_.m_25352_(3, new NorviNorStalkGoal(this));
		this.f_21345_.m_25352_(4, new NorviNorWatchGoal(this));
		this.f_21345_.m_25352_(5, new NorviNorTeleportGoal(this));
		this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9D, 0.7f));
		this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 32.0f, 1.0f));

		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		// Kai hunts Speeds when they are enraged
		this.f_21346_.m_25352_(0, new NearestAttackableTargetGoal<>(
				this, SpeedEntity.class, 10, true, false,
				e -> (e instanceof SpeedEntity se) && se.isEnraged()));
		// only while hostile and unhappy does she hunt players
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
				this, Player.class, 10, true, false,
				e -> NorviNorEntity.this.getMood().hostile
						&& NorviNorEntity.this.getHappiness() <= -0.2f));
	}

	/* ------------------------------------------------------------- state */

	public NorviNorMood getMood() {
		return NorviNorMood.byId(this.f_19804_.m_135370_(DATA_MOOD));
	}

	public void setMood(NorviNorMood mood) {
		NorviNorMood old = getMood();
		// Returning early means a repeated mood never re-applies its speed, damage or face.
		// Callers that need the face reset must set it themselves.
		if (old == mood) return;
		// Entering a hostile mood lowers Happiness to that mood's floor.
		if (mood.hostile && this.getHappiness() > floorFor(mood)) {
			this.setHappiness(floorFor(mood));
		}
		this.f_19804_.m_135381_(DATA_MOOD, (byte) mood.ordinal());
		this.f_19804_.m_135381_(DATA_RED_EYES, mood.redEyes());
		this.setFace(NorviNorFace.forMood(mood, getPhase()));
		this.m_21051_(Attributes.f_22279_).m_22100_(mood.speed);
		// A mood with attackDamage 0 keeps whatever damage the last mood or boss phase set.
		if (mood.attackDamage > 0) {
			this.m_21051_(Attributes.f_22281_).m_22100_(mood.attackDamage);
		}
		// Leaving hostility clears the target through the override below, which refuses only a
		// Speed during a truce.
		if (!mood.hostile) this.m_6710_(null);
	}

	public NorviNorFace getFace() {
		return NorviNorFace.byId(this.f_19804_.m_135370_(DATA_FACE));
	}

	public void setFace(NorviNorFace face) {
		this.f_19804_.m_135381_(DATA_FACE, (byte) face.ordinal());
	}

	public boolean hasRedEyes() {
		return this.f_19804_.m_135370_(DATA_RED_EYES);
	}

	public void setRedEyes(boolean red) {
		this.f_19804_.m_135381_(DATA_RED_EYES, red);
	}

	public boolean isBoss() {
		return this.f_19804_.m_135370_(DATA_BOSS);
	}

	/** Start (or restart) the ~1 s belt-swing arm animation. */
	public void startBeltSwing() {
		this.beltTicks = BELT_SWING_TICKS;
		this.f_19804_.m_135381_(DATA_BELT, true);
		this.m_6674_(InteractionHand.MAIN_HAND);
	}

	/** Is the belt-swing arm animation currently playing? */
	public boolean isSwingingBelt() {
		return this.f_19804_.m_135370_(DATA_BELT);
	}

	/** 0..1 progress through the current belt-swing (or 0). */
	public float beltProgress(float partialTick) {
		if (beltTicks <= 0) return 0f;
		// Example: 10 ticks left at partialTick 0.5 gives 1 - 9.5/20 = 0.525.
		return 1f - ((beltTicks - partialTick) / (float) BELT_SWING_TICKS);
	}

	/** True when the entity is sitting and stationary. */
	public boolean isSitting() {
		return this.f_19804_.m_135370_(DATA_SITTING);
	}

	/** Enter/exit the sitting state. While sitting, the entity freezes in place. */
	public void setSitting(boolean sitting) {
		boolean wasSitting = this.isSitting();
		this.f_19804_.m_135381_(DATA_SITTING, sitting);
		if (sitting) {
			// Drop every goal so it stays put.
			this.f_21345_.m_262460_(goal -> true);
			this.m_21557_(false);
			this.m_21573_().m_26573_();
			this.m_20256_(Vec3.f_82478_);
			this.sitY = this.m_20186_();
			this.m_20242_(true);
		} else {
			this.m_20242_(false);
			// Standing up brings the goals back; the target goals are dropped first so they are not doubled.
			if (wasSitting) {
				this.f_21346_.m_262460_(goal -> true);
				this.m_8099_();
			}
		}
	}

	/** Outside the boss fight only a Speed or the two listed damage types can hurt it. */
	@Override
	public boolean m_6673_(DamageSource source) {
		if (isBoss()) return super.m_6673_(source);
		// Damage from a Speed lands whatever its type. The type check below applies only to other
		// sources.
		if (source.m_7639_() instanceof SpeedEntity) {
			return false;
		}
		return !source.m_276093_(DamageTypes.f_268724_)
				&& !source.m_276093_(DamageTypes.f_286979_);
	}

	public int getPhase() {
		return this.f_19804_.m_135370_(DATA_PHASE);
	}

	public float getFade() {
		return this.f_19804_.m_135370_(DATA_FADE);
	}

	public void setFade(float fade) {
		this.f_19804_.m_135381_(DATA_FADE, Math.max(0f, Math.min(1f, fade)));
	}

	/**
	 * Happiness floor while in the given mood. ENRAGED/BOSS can sink deepest
	 * (-0.7); other hostile moods clamp at -0.35.
	 */
	public float floorFor(NorviNorMood mood) {
		if (!mood.hostile) return 0f;
		return (mood == NorviNorMood.ENRAGED || mood == NorviNorMood.BOSS) ? -0.7f : -0.35f;
	}

	/** Convenience: the floor for whatever mood this entity is currently in. */
	public float hostileFloor() {
		return floorFor(this.getMood());
	}

	/* ------------------------------------------------------------- happiness */

	/** Kindness toward players, in [-1, 1]. Drives the face. */
	public float getHappiness() {
		return this.f_19804_.m_135370_(DATA_HAPPINESS);
	}

	public void setHappiness(float value) {
		float clamped = Math.max(-1f, Math.min(1f, value));
		this.f_19804_.m_135381_(DATA_HAPPINESS, clamped);
		// In the boss fight tickBoss owns the face and eyes, so Happiness still changes but no
		// longer picks a face.
		if (!isBoss()) {
			// Happiness picks the face.
			if (clamped >= 0.25f) { setFace(NorviNorFace.CALM); setRedEyes(false); }
			else if (clamped <= -0.6f) { setFace(NorviNorFace.TERRIFYING); setRedEyes(true); }
			else if (clamped <= -0.2f) { setFace(NorviNorFace.ANGRY); setRedEyes(true); }
			else setFace(NorviNorFace.CONFUSED);
		}
	}

	public void addHappiness(float delta) {
		setHappiness(getHappiness() + delta);
	}

	/** High Happiness → friendly behaviour. */
	public boolean isFriendly() {
		// This uses the same 0.25 cutoff as the CALM face. Friendliness also blocks vanishing and
		// mood hostility through the world sync.
		return getHappiness() >= 0.25f;
	}

	/** Keeps Kai from targeting Speeds for at least the given ticks. */
	public void truce(int ticks) {
		// Taking the max means a shorter truce never cuts a longer one short.
		this.truceTicks = Math.max(this.truceTicks, ticks);
	}

	public boolean inTruce() {
		return this.truceTicks > 0;
	}

	@Override
	public boolean m_6779_(LivingEntity target) {
		if (inTruce() && target instanceof SpeedEntity) return false;
		return super.m_6779_(target);
	}

	@Override
	public void m_6710_(@Nullable LivingEntity target) {
		// never let combat start against a Speed during the truce window
		if (inTruce() && target instanceof SpeedEntity) return;
		super.m_6710_(target);
	}

	/* ------------------------------------------------------------- animation */

	public byte getAnimation() {
		return this.f_19804_.m_135370_(DATA_ANIM);
	}

	public void setAnimation(byte anim) {
		// Reset the local tick counter only when the animation actually changes.
		if (this.f_19804_.m_135370_(DATA_ANIM) == anim) return;
		this.f_19804_.m_135381_(DATA_ANIM, anim);
		this.animTicks = 0;
	}

	@Override
	public void onAddedToWorld() {
		super.onAddedToWorld();
		// dispel imitations around her when she enters the world
		if (this.m_9236_() instanceof ServerLevel sl) {
			CastControl.dispelImitations(sl, this.m_20182_());
		}
	}

	/* ------------------------------------------------------------- sighting */

	public void markSighting() {
		this.sighting = true;
		this.sightingTicks = 0;
	}

	public boolean isSighting() {
		return sighting;
	}

	public void clearSighting() {
		sighting = false;
	}

	public void becomeBoss() {
		if (isBoss()) return;
		this.f_19804_.m_135381_(DATA_BOSS, true);
		this.f_19804_.m_135381_(DATA_PHASE, (byte) 1);
		this.sighting = false;
		setMood(NorviNorMood.BOSS);
		double hp = NorviNorConfig.C.bossHealth.get();
		this.m_21051_(Attributes.f_22276_).m_22100_(hp);
		this.m_21153_((float) hp);
		this.bossBar.m_8321_(true);
		this.bossBar.m_142711_(1.0f);
		if (this.m_9236_() instanceof ServerLevel sl) {
			// Players who already see her get the bar now; later ones get it in m_6457_.
			for (ServerPlayer p : sl.m_6907_()) if (p.m_20280_(this) <= 128 * 128) this.bossBar.m_6543_(p);
			ProgressionManager.onBossEncounterStarted(sl);
			playVoice(ModSounds.VOICE_NORVINOR_ANGRY.get(), 1.2f, 0.9f);
			VoiceLines.speakBoss(this, 1);
		}
	}

	/* ------------------------------------------------------------- ticking */

	@Override
	public void m_8119_() {
		super.m_8119_();
		animTicks++;

		if (truceTicks > 0) --truceTicks;

		// belt-swing sync: once the counter expires, drop the flag
		if (beltTicks > 0 && --beltTicks == 0) {
			// The flag is cleared only on the tick the counter reaches 0, not resent every tick.
			this.f_19804_.m_135381_(DATA_BELT, false);
		}

		// sitting: stay frozen on the captured Y
		if (this.isSitting()) {
			this.m_20256_(Vec3.f_82478_);
			// A captured Y of exactly 0 disables the snap-back.
			if (this.sitY != 0 && Math.abs(this.m_20186_() - this.sitY) > 1.0E-4) {
				this.m_6034_(this.m_20185_(), this.sitY, this.m_20189_());
			}
			this.setAnimation(ANIM_IDLE);
		}

		// attack animation expires
		if (this.attackAnimTicks > 0 && --this.attackAnimTicks == 0 && this.getAnimation() == ANIM_ATTACK) {
			this.setAnimation(ANIM_IDLE);
		}
		// Everything below casts the level to ServerLevel, so it must only run past this return.
		// The belt, sitting and attack-timer steps above run on both sides.
		if (this.m_9236_().f_46443_) return;

		// animation state from movement speed (unless mid-attack / teleport)
		if (this.getAnimation() != ANIM_ATTACK && this.getAnimation() != ANIM_TELEPORT) {
			double speed = this.m_20184_().m_165925_();
			// Idle below 1.0E-4, run above 0.02, walk in between. Attack and teleport animations
			// are never overridden by movement.
			this.setAnimation(speed < 1.0E-4 ? ANIM_IDLE : speed > 0.02 ? ANIM_RUN : ANIM_WALK);
		}

		if (lapisRemarkCooldown > 0) lapisRemarkCooldown--;
		// catch items players throw at her
		if (this.f_19797_ % 5 == 0) catchThrownItems();

		// anchored gaze
		if (stareTicks > 0) {
			stareTicks--;
			// resolve the stare point: prefer a live entity by UUID
			Vec3 starePoint = stareAtPos;
			// The entity is looked up again each tick. If it has died or unloaded, the stare ends
			// instead of falling back to a point.
			if (stareTarget != null) {
				Entity e = ((ServerLevel) this.m_9236_()).m_8791_(stareTarget);
				starePoint = (e != null && e.m_6084_()) ? e.m_146892_() : null;
			}
			if (starePoint != null) {
				this.m_21563_().m_24950_(starePoint.f_82479_, starePoint.f_82480_, starePoint.f_82481_, 60f, 60f);
				this.m_7618_(EntityAnchorArgument.Anchor.EYES, starePoint);
				if (!isBoss() && orderTarget == null) this.m_21573_().m_26573_();
			} else {
				stareTicks = 0; // target gone — stop trying
			}
		}

		// re-sync mood with the world every two seconds
		if (this.f_19797_ % 40 == 0) syncMoodWithWorld();

		// lapis/diamond reactions once a second; Happiness drifts every 5 s
		if (this.f_19797_ % 20 == 0 && !isBoss()) noticeHeldLapis();
		if (this.f_19797_ % 100 == 0 && !isBoss()) {
			float h = getHappiness();
			if (h > 0) setHappiness(h - 0.01f);
			else if (h < 0) setHappiness(Math.min(h + 0.01f, hostileFloor()));
		}

		// idle chatter. When an LLM is configured, passive ambient chatter is suppressed.
		if (NorviNorBrain.isConfigured()) {
			// Pinning the cooldown at 600 means ambient chatter resumes 600 ticks after the brain
			// stops being configured. Otherwise the gap is 300 to 899 ticks.
			voiceCooldown = 600;
		} else if (--voiceCooldown <= 0) {
			voiceCooldown = 300 + this.f_19796_.m_188503_(600);
			if (this.m_9236_().m_45930_(this, 24) instanceof ServerPlayer sp) {
				ReplyQueue.chatter(this,
						() -> VoiceLines.speakAmbient(this, sp));
			}
		}

		// rally nearby idle, enraged Speeds against her player target
		if (this.f_19797_ % 40 == 0 && this.m_5448_() instanceof Player foe && !isFriendly()) {
			for (SpeedEntity se : this.m_9236_().m_45976_(SpeedEntity.class, this.m_20191_().m_82400_(24))) {
				if (se.m_5448_() == null && se.isEnraged()) se.m_6710_(foe);
			}
		}

		if (sighting) tickSighting();
		if (isBoss()) tickBoss();
	}

	private void syncMoodWithWorld() {
		if (isBoss()) return;

		if (this.m_9236_() instanceof ServerLevel sl) {
			WorldProgression progression = WorldProgression.get(sl);

			// peaceful worlds suppress hostility
			if (progression.isPeaceful()) {
				// setMood returns early when she is already CALM, so the face and eyes are forced
				// here too. That undoes a face left by setHappiness.
				setMood(NorviNorMood.CALM);
				setRedEyes(false);
				setFace(NorviNorFace.CALM);
				return;
			}

			// friendly override — Kai stays nice regardless of corruption
			if (this.isFriendly()) {
				setMood(NorviNorMood.CALM);
				setRedEyes(false);
				setFace(NorviNorFace.CALM);
				return;
			}

			// normal world — corruption drives mood
			this.setMood(NorviNorMood.fromCorruption(progression.corruptionFraction()));
		}
	}

	/** Sighting: wait for a nearby player, then pick a random behaviour. */
	private void tickSighting() {
		sightingTicks++;
		Player nearest = this.m_9236_().m_45930_(this, 12);
		// She waits at least 20 ticks and for a player within 12 blocks. After 1200 ticks without
		// a trigger she tries to vanish.
		if (nearest == null || sightingTicks <= 20) {
			if (sightingTicks > 20 * 60) vanish(); // give up after a minute
			return;
		}
		sighting = false;
		// Six outcomes. Outcome 5 does nothing, and outcome 4 does nothing unless her mood is
		// hostile.
		switch (this.f_19796_.m_188503_(6)) {
			case 0 -> vanish();
			case 1 -> {
				this.m_7618_(EntityAnchorArgument.Anchor.EYES,
						nearest.m_146892_());
				if (nearest instanceof ServerPlayer sp) {
					JumpscareSystem.behindPlayer(sp, this);
				}
			}
			case 2 -> {
				setAnimation(ANIM_RUN);
				// The vector points from the player to her, so the dash carries her 1.2 away with
				// a small hop.
				Vec3 dash = this.m_20182_()
						.m_82546_(nearest.m_20182_()).m_82541_().m_82490_(1.2D);
				this.m_20334_(dash.f_82479_, 0.2D, dash.f_82481_);
			}
			case 3 -> {
				if (nearest instanceof ServerPlayer sp) {
					ReplyQueue.chatter(this,
							() -> VoiceLines.speakAmbient(this, sp));
				}
			}
			case 4 -> {
				if (getMood().hostile) this.m_6710_(nearest);
			}
			default -> { }
		}
	}

	private void tickBoss() {
		this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
		// Phase changes only when the health band changes. becomeBoss already sets phase 1, so the
		// first tick above 80% health does nothing.
		int phase = phaseForHealth();
		if (phase != getPhase()) {
			this.f_19804_.m_135381_(DATA_PHASE, (byte) phase);
			this.setFace(NorviNorFace.forMood(NorviNorMood.BOSS, phase));
			this.setRedEyes(phase >= 3);
			// each phase gets faster and stronger
			this.m_21051_(Attributes.f_22279_).m_22100_(0.3D + 0.045D * phase);
			this.m_21051_(Attributes.f_22281_).m_22100_(6.0D + 3.0D * phase);
			this.bossBar.m_6451_(phase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.BLUE);
			VoiceLines.speakBoss(this, phase);
			playVoice(ModSounds.TELEPORT.get(), 1.0f, 0.8f);
			// Phase 3+ opens with a behind-the-player scare.
			if (this.m_9236_().m_45930_(this, 32) instanceof ServerPlayer sp && phase >= 3) {
				JumpscareSystem.behindPlayer(sp, this);
			}
		}
	}

	/** 5 even phases across her health: 1=100-80%, 2=80-60%, ... 5=20-0%. */
	private int phaseForHealth() {
		float frac = this.m_21223_() / this.m_21233_();
		// Bounds are exclusive, so exactly 80% health is already phase 2.
		if (frac > 0.80f) return 1;
		if (frac > 0.60f) return 2;
		if (frac > 0.40f) return 3;
		if (frac > 0.20f) return 4;
		return 5;
	}

	/**
	 * Holding lapis near La Peace raises her Happiness (while below 0.5);
	 * brandishing a diamond lowers it.
	 */
	private void noticeHeldLapis() {
		Player p = this.m_9236_().m_45930_(this, 10);
		if (p == null || !this.m_142582_(p)) return;
		boolean lapis = isLapis(p.m_21205_()) || isLapis(p.m_21206_());
		boolean diamond = isDiamond(p.m_21205_()) || isDiamond(p.m_21206_());
		// Holding both items counts as a diamond. Lapis raises Happiness 0.02 per second only
		// while it is below 0.5, so from -0.2 it takes about 35 s to reach 0.5.
		if (lapis && !diamond && getHappiness() < 0.5f) {
			addHappiness(+0.02f);
			this.m_21563_().m_24960_(p, 30f, 30f); // tilts her head, transfixed
			// ANGRY is kept until Happiness is above 0, even though setHappiness would already
			// have picked a face.
			if (getFace() == NorviNorFace.ANGRY && getHappiness() > 0) setFace(NorviNorFace.CALM);
		} else if (diamond) {
			addHappiness(-0.02f);
			this.m_21563_().m_24960_(p, 30f, 30f);
		}
	}

	private static boolean isLapis(ItemStack s) {
		return s.m_150930_(Items.f_42534_) || s.m_150930_(Items.f_41854_);
	}

	private static boolean isDiamond(ItemStack s) {
		return s.m_150930_(Items.f_42415_) || s.m_150930_(Items.f_41959_);
	}

	/** Extra damage from diamonds carried by nearby players, capped at 12. */
	public double diamondAggressionBonus() {
		double bonus = 0;
		for (Player p : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(16))) {
			// 0.25 per diamond, so 48 diamonds across players within 16 blocks reach the cap of
			// 12.
			bonus += DiamondEvents.countDiamonds(p) * 0.25;
		}
		return Math.min(bonus, 12);
	}

	/** Attack animation; as the boss she also deals the diamond bonus. */
	@Override
	public boolean m_7327_(Entity target) {
		setAnimation(ANIM_ATTACK);
		// Twelve ticks later the tick loop returns the animation to idle if it is still ATTACK.
		attackAnimTicks = 12;
		if (isBoss() && target instanceof LivingEntity le) {
			// The bonus is a separate hit before the normal attack, so it lands even if the normal
			// hit is blocked or misses. The hurt window it opens is put back as it was, so the normal
			// hit lands in full rather than only by what it exceeds the bonus.
			int window = le.f_19802_;
			le.m_6469_(this.m_269291_().m_269333_(this),
					(float) diamondAggressionBonus());
			le.f_19802_ = window;
		}
		return super.m_7327_(target);
	}

	/* ------------------------------------------------------------- movement */

	/** Teleport behind a player. */
	public void teleportBehind(Player player) {
		Vec3 look = player.m_20154_().m_82541_();
		BlockPos spot = BlockPos.m_274446_(
				player.m_20182_().m_82546_(look.m_82490_(1.6)));
		// She climbs at most three blocks out of solid ground. After that the spot is used as it
		// stands.
		for (int i = 0; i < 3; i++) {
			if (!this.m_9236_().m_8055_(spot).m_60795_()) spot = spot.m_7494_();
			else break;
		}
		doTeleport(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
		this.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_20182_());
	}

	public void doTeleport(double x, double y, double z) {
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
				ModSounds.TELEPORT.get(), SoundSource.HOSTILE, 0.8f, 1.0f);
		setAnimation(ANIM_TELEPORT);
		this.m_6021_(x, y, z);
		this.m_9236_().m_6263_(null, x, y, z, ModSounds.TELEPORT.get(), SoundSource.HOSTILE, 0.8f, 1.0f);
	}

	/* ------------------------------------------------------------- orders */

	/** Stare at an entity for a number of ticks. */
	public void stareAt(@Nullable Entity target, int ticks) {
		if (target == null) return;
		// Staring at an entity clears any point stare, and lookTowards does the reverse, so only
		// one source is ever active.
		this.stareTarget = target.m_20148_();
		this.stareAtPos = null;
		this.stareTicks = ticks;
		if (!isBoss() && orderTarget == null) this.m_21573_().m_26573_();
	}

	/** Stare at a world point for a number of ticks. */
	public void lookTowards(@Nullable Vec3 point, int ticks) {
		if (point == null) return;
		this.stareTarget = null;
		this.stareAtPos = point;
		this.stareTicks = ticks;
		if (!isBoss() && orderTarget == null) this.m_21573_().m_26573_();
	}

	/** Whether she currently accepts orders. */
	public boolean canTakeOrders() {
		// Orders are refused during the boss fight, while sitting, or while she has any target.
		return !this.isBoss() && !this.isSitting() && this.m_5448_() == null;
	}

	/** Head to a spot, optionally entering it. */
	public void orderGo(BlockPos target, boolean enter) {
		// A go order cancels building, sighting and staring. orderStay keeps the stare.
		this.sighting = false;
		this.buildJob = null;
		this.orderTarget = target.m_7949_();
		this.orderEnter = enter;
		this.holdTicks = 0;
		this.stareTicks = 0;
	}

	/** Hold the current position for the given number of ticks. */
	public void orderStay(int ticks) {
		this.orderTarget = null;
		this.buildJob = null;
		this.holdTicks = ticks;
		this.m_21573_().m_26573_();
	}

	public void clearOrder() {
		orderTarget = null;
		holdTicks = 0;
	}

	public boolean hasOrder() {
		return orderTarget != null || holdTicks > 0;
	}

	@Nullable public BlockPos orderTarget() { return orderTarget; }

	public boolean orderEnter() { return orderEnter; }

	public int holdTicks() { return holdTicks; }

	/** Counts down the stay. */
	public void tickHold() {
		if (holdTicks > 0) holdTicks--;
	}

	/** True when she must not vanish: friendly, boss or sitting. */
	public boolean shouldStay() {
		return this.isFriendly() || this.isBoss() || this.isSitting();
	}

	public void vanish() {
		if (shouldStay()) return; // never for a friendly, boss or sitting Kai
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
				ModSounds.TELEPORT.get(), SoundSource.HOSTILE, 0.6f, 0.7f);
		this.m_146870_();
	}

	/** Move to a random standable point near the player. */
	public void teleportNear(Player player, double minDist, double maxDist) {
		for (int attempt = 0; attempt < 12; attempt++) {
			double angle = this.f_19796_.m_188500_() * Math.PI * 2;
			double dist = minDist + this.f_19796_.m_188500_() * (maxDist - minDist);
			double x = player.m_20185_() + Math.cos(angle) * dist;
			double z = player.m_20189_() + Math.sin(angle) * dist;
			// find ground
			BlockPos pos = new BlockPos((int) Math.floor(x), (int) player.m_20186_() + 8, (int) Math.floor(z));
			for (int dy = 0; dy < 24; dy++) {
				BlockPos below = pos.m_7495_();
				if (!this.m_9236_().m_8055_(below).m_60795_()
						&& this.m_9236_().m_8055_(pos).m_60795_()
						&& this.m_9236_().m_8055_(pos.m_7494_()).m_60795_()
						&& this.m_9236_().m_8055_(pos.m_6630_(2)).m_60795_()) {
					this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
							this.m_146908_(), this.m_146909_());
					this.m_21573_().m_26573_();
					return;
				}
				pos = below;
			}
		}
	}

	/* ------------------------------------------------------------- audio */

	public void playVoice(SoundEvent sound, float volume, float pitch) {
		// Sounds flagged as placeholders are skipped silently.
		if (ModSounds.isPlaceholder(sound)) return;
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
				sound, SoundSource.HOSTILE, volume, pitch);
	}

	/* ------------------------------------------------------------- boss bar */

	@Override
	public void m_6457_(ServerPlayer player) {
		super.m_6457_(player);
		if (isBoss()) bossBar.m_6543_(player);
		ProgressionManager.onFirstSighting(player);
	}

	@Override
	public void m_6452_(ServerPlayer player) {
		super.m_6452_(player);
		bossBar.m_6539_(player);
	}

	@Override
	public void m_6667_(DamageSource source) {
		// Boss state is read before the superclass call, so the result reflects her state at the
		// moment of death.
		boolean wasBoss = isBoss();
		super.m_6667_(source);
		// The killer is credited only when the killing source's entity is a server player;
		// otherwise null is passed.
		if (wasBoss && this.m_9236_() instanceof ServerLevel sl) {
			ProgressionManager.onBossDefeated(sl,
					source.m_7639_() instanceof ServerPlayer sp ? sp : null);
		}
	}

	@Override
	public void m_142687_(RemovalReason reason) {
		// The bar is cleared before removal so no player keeps a stale bar.
		bossBar.m_7706_();
		super.m_142687_(reason);
	}

	/* ------------------------------------------------------------- overrides */

	/** Kai never despawns when far away. */
	@Override
	public boolean m_6785_(double distance) {
		return false;
	}

	/** Kai never changes dimension. */
	@Override
	public boolean m_6072_() {
		return false;
	}

	/** Kai stays in peaceful difficulty. */
	@Override
	protected boolean m_8028_() {
		return false;
	}

	@Override
	public void m_8107_() {
		super.m_8107_();
		// Passive self-heal between fights: 1 health per second once
		// 100 ticks have passed since she was last hurt by a mob.
		if (!this.m_9236_().f_46443_ && !isBoss() && (this.f_19797_ % 20) == 0
				&& this.m_21223_() < this.m_21233_()
				&& this.f_19797_ - this.m_21213_() > 100) {
			this.m_5634_(1.0f);
		}
	}

	@Override
	protected @Nullable SoundEvent m_7515_() {
		return null; // ambience plays as voice lines, not mob noises
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return ModSounds.VOICE_NORVINOR_ANGRY.get();
	}

	@Override
	protected SoundEvent m_5592_() {
		return ModSounds.VOICE_NORVINOR_CALM.get();
	}

	/* ------------------------------------------------------------- nbt */

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128344_("Mood", (byte) getMood().ordinal());
		tag.m_128344_("Face", (byte) getFace().ordinal());
		tag.m_128379_("Boss", isBoss());
		tag.m_128344_("Phase", (byte) getPhase());
		tag.m_128379_("Sighting", sighting);
		tag.m_128350_("Happiness", getHappiness());
		tag.m_128365_("Pack", pack.m_7927_());
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// 10 is the NBT compound type id, so only a list of compound entries is read.
		if (tag.m_128441_("Pack")) pack.m_7797_(tag.m_128437_("Pack", 10));
		// Mood is applied before Boss is restored, and Happiness last. Outside the boss fight the
		// saved face is then replaced by the one Happiness picks.
		setMood(NorviNorMood.byId(tag.m_128445_("Mood")));
		setFace(NorviNorFace.byId(tag.m_128445_("Face")));
		this.f_19804_.m_135381_(DATA_BOSS, tag.m_128471_("Boss"));
		this.f_19804_.m_135381_(DATA_PHASE, tag.m_128445_("Phase"));
		sighting = tag.m_128471_("Sighting");
		// Sitting, fade, truce, stare and orders are not written, so they reset on reload.
		setHappiness(tag.m_128457_("Happiness"));
		if (isBoss()) {
			bossBar.m_8321_(true);
			// The bar shows a custom name only when one is set. Otherwise it keeps the translated
			// entity name.
			if (this.m_8077_()) bossBar.m_6456_(this.m_5446_());
		}
	}

	/** Her carry-pack. */
	public SimpleContainer pack() {
		return pack;
	}

	/** Drop the pack's contents on death. */
	@Override
	protected void m_7472_(DamageSource source, int looting, boolean hit) {
		super.m_7472_(source, looting, hit);
		dropPack();
	}

	public void dropPack() {
		for (int i = 0; i < pack.m_6643_(); i++) {
			ItemStack s = pack.m_8016_(i);
			if (!s.m_41619_()) this.m_19983_(s);
		}
	}

	/** Main-hand items offered by a player are handed to Kai through {@link KaiHands}. */
	@Override
	protected InteractionResult m_6071_(
			Player player,
			InteractionHand hand) {
		ItemStack held = player.m_21120_(hand);

		// main-hand item → handover
		if (hand == InteractionHand.MAIN_HAND
				&& !held.m_41619_()
				&& !isBoss()
				&& !KaiHands.isOurs(held)) {
			// On the client this reports success without handing anything over.
			if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
			if (player instanceof ServerPlayer sp
					&& KaiHands.receive(this, sp, held) > 0) {
				sp.m_150109_().m_6596_();
				return InteractionResult.CONSUME;
			}
			return super.m_6071_(player, hand);
		}
		return super.m_6071_(player, hand);
	}

	/** Hand items that players throw at her to KaiHands; lapis and diamonds are ignored. */
	private void catchThrownItems() {
		if (isBoss()) return;
		if (!(this.m_9236_() instanceof ServerLevel)) return;
		for (ItemEntity ie : this.m_9236_().m_45976_(
				ItemEntity.class, this.m_20191_().m_82400_(1.0))) {
			if (!ie.m_6084_()) continue;
			// The 10-tick delay keeps her from grabbing a stack the moment it leaves a player's
			// hand.
			if (ie.m_32059_() < 10) continue; // skip items thrown in the last 10 ticks
			// Only items whose owner is an online server player are caught.
			if (!(ie.m_19749_() instanceof ServerPlayer sp)) continue;
			ItemStack thrown = ie.m_32055_();
			if (thrown.m_150930_(Items.f_42534_)
					|| thrown.m_150930_(Items.f_41854_)
					|| thrown.m_150930_(Items.f_42415_)
					|| thrown.m_150930_(Items.f_41959_)
					|| KaiHands.isOurs(thrown)) continue;
			// anything else — let her react
			ItemStack copy = thrown.m_41777_();
			int received = KaiHands.receive(this, sp, copy);
			if (received > 0) {
				if (copy.m_41619_()) ie.m_146870_();
				else ie.m_32045_(copy);
			}
		}
	}

	@Nullable public NorviNorBuildGoal.Job buildJob() { return buildJob; }

	public void startBuild(NorviNorBuildGoal.Job job) {
		clearOrder();
		this.buildJob = job;
	}

	public void clearBuild() {
		this.buildJob = null;
	}

	/** True when the active world's stage is at least {@link Stage#PEACEFUL_WORLD}. */
	public boolean isPacified() {
		return this.m_9236_() instanceof ServerLevel sl
				&& WorldProgression.get(sl).stage()
						.atLeast(Stage.PEACEFUL_WORLD);
	}
}
