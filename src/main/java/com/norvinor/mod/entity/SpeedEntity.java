/*
 * Runs a hostile rival mob whose synced mood rises when diamonds are seen or held nearby and falls
 * slowly otherwise, with a grudge state that lets the mood only fall until lapis is given. Each
 * server tick counts down a set of timers: cooldowns, stare, stand order, truce, flip,
 * celebration, twerk, dance, gloat and rage. Each running timer drives its own movement or
 * animation flag, and most of them pause pathing. Being hurt by a player starts an open-ended rage
 * that raises speed and damage and pulls nearby hostile rivals onto the same player. Only the mood
 * and the flip, twerk and celebration flags are synced to clients, and only rage, grudge, mood and
 * gloat are saved.
 */
package com.norvinor.mod.entity;

import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.dialogue.SpeedScripts;
import com.norvinor.mod.dialogue.VoiceLines;
import com.norvinor.mod.entity.ai.SpeedFollowGoal;
import com.norvinor.mod.entity.ai.SpeedStandGoal;
import com.norvinor.mod.event.ReplyQueue;
import com.norvinor.mod.event.RivalryEvents;
import com.norvinor.mod.event.SpeedMoods;
import com.norvinor.mod.registry.ModSounds;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Diamond-obsessed rival.
 */
public class SpeedEntity extends Monster {

    /** Synced mood, clamped to [-1.0, 1.0]; 1.0 right after spotting diamonds. */
    private static final EntityDataAccessor<Float> DATA_MOOD =
            SynchedEntityData.m_135353_(SpeedEntity.class, EntityDataSerializers.f_135029_);

    /**
     * True between enrage() and calmDown(); it gates player targeting, the taunts, lapis gifts and
     * diamond watching.
     */
    private boolean enraged = false;
    /**
     * While set, setMood rejects any rise, so only holdGrudge and forgive can move the mood out of
     * a grudge.
     */
    private boolean grudge = false;
    /**
     * Countdown between grudge hints; it is set to 2400 only when a hint is actually shown.
     */
    private int grudgeHint = 0;
    /**
     * Remaining rage ticks; -1 (and 0) never reaches the countdown in the tick method, so such a
     * rage lasts until calmDown() is called.
     */
    private int rageTicks = -1;
    /**
     * Shared by the enraged taunts and the diamond-watch shout, so either one delays the other.
     */
    private int shoutCooldown = 0;
    private int stareTicks = 0;
    /**
     * The stared-at entity is kept by UUID and looked up again each tick, so a target that has
     * unloaded falls back to the nearest player.
     */
    private UUID stareTarget = null;
    private int lapisGagCooldown = 0;
    /**
     * Server-side countdown only; it has no synced flag, unlike twerk, flip and celebration.
     */
    private int danceTicks = 0;
    private static final EntityDataAccessor<Boolean> DATA_TWERKING =
            SynchedEntityData.m_135353_(SpeedEntity.class, EntityDataSerializers.f_135035_);
    private int twerkTicks = 0;
    private int flipTicks = 0;
    private int celebrateTicks = 0;
    private static final EntityDataAccessor<Boolean> DATA_CELEBRATING =
            SynchedEntityData.m_135353_(SpeedEntity.class, EntityDataSerializers.f_135035_);
    /**
     * With FLIP_TICKS, this sets the spin window: the celebration spins while more than FLIP_TICKS
     * + 1 ticks remain.
     */
    private static final int CELEBRATE_TICKS = 46;
    /**
     * Also the divisor in flipProgress, so changing it rescales the renderer's flip curve.
     */
    private static final int FLIP_TICKS = 22;
    private static final EntityDataAccessor<Boolean> DATA_FLIPPING =
            SynchedEntityData.m_135353_(SpeedEntity.class, EntityDataSerializers.f_135035_);
    /**
     * While positive, canAttack and setTarget refuse NorviNor rivals.
     */
    private int truceTicks;
    private BlockPos standSpot;
    private int standTicks;
    /**
     * Set to 1200 by a diamond sighting; while positive, mood decay and diamond watching both
     * pause.
     */
    private int gloatTicks;

    public SpeedEntity(EntityType<? extends SpeedEntity> type, Level level) {
        super(type, level);
        // Experience reward dropped on death.
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Max health 45, movement speed 0.34 and attack damage 5; calmDown() restores speed and
        // damage to these same values, so both places must change together.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 45.0)
                .m_22268_(Attributes.f_22279_, 0.34)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22277_, 40.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts at -0.4, the level that the no-diamond drift in watchWhatYouAreHolding settles
        // around.
        this.f_19804_.m_135372_(DATA_MOOD, -0.4F);
        this.f_19804_.m_135372_(DATA_TWERKING, false);
        this.f_19804_.m_135372_(DATA_FLIPPING, false);
        this.f_19804_.m_135372_(DATA_CELEBRATING, false);
    }

    public float getMood() {
        return this.f_19804_.m_135370_(DATA_MOOD);
    }

    public void setMood(float mood) {
        // A rise is dropped whole rather than clamped; e.g. at -1.0 with a grudge, setMood(0.5)
        // leaves -1.0, while setMood(-2) still clamps to -1.0.
        if (this.grudge && mood > getMood()) return; // while holding a grudge, mood can only drop
        this.f_19804_.m_135381_(DATA_MOOD, Math.max(-1.0F, Math.min(1.0F, mood)));
    }

    public void addMood(float delta) {
        setMood(getMood() + delta);
    }

    /** Maximum annoyance that stays until forgiven. */
    public void holdGrudge() {
        // The grudge flag is cleared first because with it set, an old mood below -1 could never
        // be reached; here the clamp alone decides.
        this.grudge = false;       // let the -1 through once
        setMood(-1.0F);
        this.grudge = true;        // now the mood can no longer rise until forgive()
    }

    public boolean holdsGrudge() {
        return grudge;
    }

    /** Drops the grudge and resets the mood to -0.2. */
    public void forgive() {
        if (!grudge) return;
        this.grudge = false;
        // The grudge is cleared before setMood, since the grudge check would otherwise reject the
        // rise to -0.2.
        setMood(-0.2F);
    }

    /**
     * Consumes a spotted diamond item, maxes the mood, starts the dance and
     * starts a fight with every rival within 24 blocks.
     */
    public void onDiamondSpotted(ItemEntity diamond) {
        // Client copies of the entity ignore sightings; the item is removed and the fight started
        // on the server only.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // The stack size is read before the item is discarded and is passed to every fight as the
        // diamond count.
        int diamonds = diamond.m_32055_().m_41613_();
        diamond.m_146870_();
        setMood(1.0F);
        // 1200 ticks of gloating keeps the full mood from decaying and stops diamond watching from
        // nudging it.
        gloatTicks = 1200;
        playShout(ModSounds.VOICE_DIAMOND.get(), 1.5F, 1.0F);
        sl.m_8767_(ParticleTypes.f_123748_,
                m_20185_(), m_20186_() + 1.4, m_20189_(), 16, 0.5, 0.6, 0.5, 0.03);
        SpeedScripts.celebrateFirstDiamond(sl, this);
        SpeedMoods.dance(sl, this);
        // Searches a box grown by 24 blocks on each side, so every rival in that cube starts a
        // fight, not only the nearest one.
        for (NorviNorEntity rival : sl.m_45976_(NorviNorEntity.class,
                m_20191_().m_82400_(24))) {
            RivalryEvents.startFight(sl, rival, this, diamonds);
        }
    }

    // --- Behavior ---

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Lower numbers win, so chasing a target overrides the stand order, which overrides
        // following and strolling.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.35, true));
        this.f_21345_.m_25352_(2, new SpeedStandGoal(this));
        this.f_21345_.m_25352_(3, new SpeedFollowGoal(this));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // A hit makes the attacker the target even when not enraged, but hurt() enrages on a
        // player hit anyway.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Only picks fights with players while enraged.
        this.f_21346_.m_25352_(2,
                new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                        target -> this.enraged));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Giving lapis: forgives a grudge and runs the lapis script.
        ItemStack held = player.m_21120_(hand);
        // The gift is accepted only from the main hand and only when he is calm with no current
        // target; otherwise the interaction falls through to the default.
        if ((held.m_150930_(Items.f_42534_) || held.m_150930_(Items.f_41854_))
                && hand == InteractionHand.MAIN_HAND && !this.enraged && this.m_5448_() == null) {
            if (m_9236_() instanceof ServerLevel sl && player instanceof ServerPlayer serverPlayer) {
                // The copy is taken before the held stack is shrunk, so the script receives the
                // full gift count; players with instant-build abilities keep their stack.
                ItemStack gift = held.m_41777_();
                if (!player.m_150110_().f_35937_) held.m_41774_(gift.m_41613_());
                this.m_6674_(InteractionHand.MAIN_HAND);
                forgive();
                SpeedScripts.lapisGiven(sl, this, serverPlayer, gift);
            }
            // Reports success on both sides so the client shows the hand swing even though only
            // the server runs the script.
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    public boolean isEnraged() {
        return enraged;
    }

    public void startDancing(int ticks) {
        // Taking the max means a shorter request never cuts a longer dance short; the same rule
        // holds for twerking, staring and truces.
        this.danceTicks = Math.max(this.danceTicks, ticks);
    }

    public boolean isDancing() {
        return danceTicks > 0;
    }

    public void startTwerking(int ticks) {
        this.twerkTicks = Math.max(this.twerkTicks, ticks);
        this.f_19804_.m_135381_(DATA_TWERKING, true);
    }

    public boolean isTwerking() {
        return this.f_19804_.m_135370_(DATA_TWERKING);
    }

    /** Backflip hop; only from the ground and not while one is running. */
    public void startBackflip() {
        // Refuses while a flip is still counting down or when he is off the ground.
        if (this.flipTicks > 0 || !this.m_20096_()) return; // not mid-air either
        this.flipTicks = FLIP_TICKS;
        this.f_19804_.m_135381_(DATA_FLIPPING, true);
        double yaw = Math.toRadians(this.m_146908_());
        // In Minecraft's yaw convention this pushes opposite to the facing direction, a backward
        // hop of 0.28 with 0.72 upward.
        this.m_20334_(Math.sin(yaw) * 0.28, 0.72, -Math.cos(yaw) * 0.28);
        // Marks an impulse so the new velocity reaches clients right away.
        this.f_19812_ = true;
        playShout(ModSounds.VOICE_DIAMOND.get(), 1.4F, 1.35F);
    }

    public boolean isFlipping() {
        return this.f_19804_.m_135370_(DATA_FLIPPING);
    }

    /**
     * Celebration: stops pathing, hops if on the ground and spins for the
     * first half of the animation.
     */
    public void startCelebration() {
        // A running celebration is not restarted, so repeated calls cannot extend it.
        if (this.celebrateTicks > 0) return;
        this.celebrateTicks = CELEBRATE_TICKS;
        this.f_19804_.m_135381_(DATA_CELEBRATING, true);
        this.m_21573_().m_26573_();
        if (this.m_20096_()) {
            double yaw = Math.toRadians(this.m_146908_());
            // Unlike the backflip, this hop goes along the facing direction, at 0.34 forward and
            // 0.55 up.
            this.m_20334_(-Math.sin(yaw) * 0.34, 0.55, Math.cos(yaw) * 0.34);
            this.f_19812_ = true;
        }
    }

    public boolean isCelebrating() {
        return this.f_19804_.m_135370_(DATA_CELEBRATING);
    }

    /** 0→1 progress through the backflip, for the renderer. */
    public float flipProgress(float partial) {
        if (flipTicks <= 0) return 0.0F;
        // Example: right after the flag arrives flipTicks is 22, so partial 0 gives 0.0; at
        // flipTicks 11 with partial 0.5 it gives 1 - 10.5/22 ≈ 0.52.
        return 1.0F - (flipTicks - partial) / (float) FLIP_TICKS;
    }

    /** Whether a lapis gag can fire right now; starts its cooldown if so. */
    public boolean startLapisGag() {
        if (lapisGagCooldown > 0) return false;
        // 400 ticks must pass before the next gag can fire; a refused call leaves the cooldown
        // unchanged.
        lapisGagCooldown = 400;
        return true;
    }

    public void enrage(@Nullable ServerPlayer target, int ticks) {
        this.enraged = true;
        this.rageTicks = ticks;
        // Raises speed to 0.42 and damage to 8; calmDown() puts back the base values.
        this.m_21051_(Attributes.f_22279_).m_22100_(0.42);
        this.m_21051_(Attributes.f_22281_).m_22100_(8.0);
        if (target != null) {
            this.m_6710_(target);
            // Scripted voice lines only when no brain is configured.
            if (!NorviNorBrain.isConfigured()) {
                VoiceLines.speedRage(this, target);
            }
        }
        // The rage shout plays even with no target, e.g. when enraged by a script with a null
        // player.
        playShout(ModSounds.VOICE_DIAMOND_RAGE.get(), 1.4F, 1.0F);
    }

    public void calmDown() {
        this.enraged = false;
        this.rageTicks = -1;
        this.m_6710_(null);
        this.m_21051_(Attributes.f_22279_).m_22100_(0.34);
        this.m_21051_(Attributes.f_22281_).m_22100_(5.0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the flag is synced, so the client counts its own flip for the renderer.
        if (m_9236_().f_46443_) flipTicks = !isFlipping() ? 0 : flipTicks == 0 ? FLIP_TICKS : Math.max(1, flipTicks - 1);
        // Everything below is server-only timer and behavior logic.
        if (m_9236_().f_46443_) return;

        if (shoutCooldown > 0) shoutCooldown--;
        if (lapisGagCooldown > 0) lapisGagCooldown--;
        if (grudgeHint > 0) grudgeHint--;
        sayWhatHeWants();

        // The standing order expires.
        if (standTicks > 0 && --standTicks == 0) this.standSpot = null;
        if (truceTicks > 0) truceTicks--;

        if (stareTicks > 0) {
            stareTicks--;
            Entity target = stareTarget == null ? null
                    : m_9236_() instanceof ServerLevel sl ? sl.m_8791_(stareTarget)
                    : m_9236_().m_46003_(stareTarget);
            // If the stored target is gone or dead, the nearest player within 24 blocks is used
            // instead; with no player either, the stare ends.
            if (target == null || !target.m_6084_()) {
                target = m_9236_().m_45930_(this, 24.0);
            }
            if (target != null) {
                this.m_21563_().m_24960_(target, 60.0F, 60.0F);
                this.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
                this.m_21573_().m_26573_();
                // Horizontal velocity is zeroed and vertical kept, so he can still fall or bob in
                // place while staring.
                this.m_20256_(m_20184_().m_82542_(0, 1, 0)); // weeble, not slide
            } else {
                stareTicks = 0;
            }
        }

        if (flipTicks > 0) {
            flipTicks--;
            if (flipTicks == 0) this.f_19804_.m_135381_(DATA_FLIPPING, false);
        }

        if (celebrateTicks > 0) {
            celebrateTicks--;
            // Decrement comes first, so the spin runs while the remaining count is 45 down to 24,
            // 22 ticks at 7 degrees, about 154 degrees in all.
            if (celebrateTicks > FLIP_TICKS + 1) {
                this.m_146922_(this.m_146908_() + 7.0F);
            }
            // Snaps the body to the new yaw so the model turns with the spin.
            this.m_5618_(this.m_146908_());
            if (celebrateTicks == 0) this.f_19804_.m_135381_(DATA_CELEBRATING, false);
        }

        if (twerkTicks > 0) {
            twerkTicks--;
            if (twerkTicks == 0) this.f_19804_.m_135381_(DATA_TWERKING, false);
            // no pathing while it's going on
            this.m_21573_().m_26573_();
            this.m_20256_(m_20184_().m_82542_(0, 1, 0));
            // Every third tick on the ground adds 0.16 upward, giving the bounce.
            if (twerkTicks % 3 == 0 && this.m_20096_()) {
                this.m_20256_(m_20184_().m_82520_(0, 0.16, 0));
            }
        }

        if (danceTicks > 0) {
            danceTicks--;
            // Frozen mid-groove: no pathing, just spinning and bouncing.
            this.m_21573_().m_26573_();
            // 29 degrees per tick is about 1.2 turns per second; a hop of 0.32 follows every sixth
            // tick on the ground.
            this.m_146922_(this.m_146908_() + 29.0F);
            this.m_5616_(this.m_146908_());
            if (danceTicks % 6 == 0 && this.m_20096_()) {
                this.m_20256_(m_20184_().m_82520_(0, 0.32, 0));
            }
        }

        // Every 40 ticks while enraged at a player, each rival within 24 blocks that is idle, not
        // friendly and in a hostile mood is given the same player.
        if (this.f_19797_ % 40 == 0 && this.m_5448_() instanceof Player pTarget && enraged) {
            List<NorviNorEntity> rivals = m_9236_().m_45976_(NorviNorEntity.class,
                    m_20191_().m_82400_(24));
            for (NorviNorEntity rival : rivals) {
                if (rival.m_5448_() == null && !rival.isFriendly() && rival.getMood().hostile) {
                    rival.m_6710_(pTarget);
                }
            }
        }
        if (gloatTicks > 0) gloatTicks--;

        // Once a second: check what the nearest player is holding.
        if (this.f_19797_ % 20 == 0) {
            watchWhatYouAreHolding();
        }

        // Mood slowly sinks while he is not gloating or enraged.
        if (this.f_19797_ % 200 == 0 && gloatTicks == 0 && !enraged) {
            addMood(-0.05F);
            if (getMood() < -0.6F && this.f_19796_.m_188503_(3) == 0 && !NorviNorBrain.isConfigured()) {
                playShout(ModSounds.VOICE_SPEED_TAUNT.get(), 0.9F, 1.35F);
                if (m_9236_().m_45930_(this, 16.0) instanceof ServerPlayer near) {
                    near.m_5661_(
                            Component.m_237115_("message.norvinor.speed_cries").m_130940_(ChatFormatting.GRAY),
                            true);
                }
            }
        }

        // Enraged taunts, only when no brain is configured.
        if (enraged && shoutCooldown == 0 && this.f_19796_.m_188503_(200) == 0 && !NorviNorBrain.isConfigured()) {
            shoutCooldown = 100;
            if (m_9236_().m_45930_(this, 20.0) instanceof ServerPlayer nearToTaunt) {
                // The taunt is handed to the reply queue rather than spoken at once.
                ReplyQueue.chatter(this, () -> VoiceLines.speedTaunt(this, nearToTaunt));
            }
        }

        // Only a positive count expires here, so a rage started with -1 from hurt() does not end
        // on its own.
        if (rageTicks > 0 && --rageTicks == 0) {
            calmDown();
        }
    }

    /**
     * Stare at the given target for the given number of ticks: head tracked,
     * pathing stopped. If the target is gone, he stares at the nearest player
     * instead.
     */
    public void stareAt(Entity target, int ticks) {
        if (target == null) return;
        // Pathing is stopped at once so the stare takes hold before the next tick.
        this.stareTarget = target.m_20148_();
        this.stareTicks = Math.max(this.stareTicks, ticks);
        this.m_21573_().m_26573_();
    }

    public boolean isStaring() { return stareTicks > 0; }

    /** No targeting of rivals, for a while. */
    public void truce(int ticks) {
        this.truceTicks = Math.max(this.truceTicks, ticks);
    }

    public boolean inTruce() { return truceTicks > 0; }

    @Override
    public boolean m_6779_(LivingEntity target) {
        if (inTruce() && target instanceof NorviNorEntity) return false;
        return super.m_6779_(target);
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        if (inTruce() && target instanceof NorviNorEntity) return;
        super.m_6710_(target);
    }

    /** Stand (exactly here) for up to the given ticks. Null cancels. */
    public void standAt(@Nullable BlockPos pos, int ticks) {
        // A null position clears the spot and sets the count to 0 in one call.
        this.standSpot = pos == null ? null : pos.m_7949_();
        this.standTicks = pos == null ? 0 : ticks;
    }

    @Nullable
    public BlockPos standSpot() { return standTicks > 0 ? standSpot : null; }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Rivals can always hurt him; otherwise only these two damage types get through.
        if (source.m_7639_() instanceof NorviNorEntity) return false;
        // Returns true for invulnerable: any source other than a rival is blocked unless it is one
        // of these two types.
        return !source.m_276093_(DamageTypes.f_268724_) && !source.m_276093_(DamageTypes.f_286979_);
    }

    /**
     * While holding a grudge, tells a nearby player in sight what he wants,
     * at most once every 2400 ticks.
     */
    private void sayWhatHeWants() {
        // Runs on second boundaries only; grudgeHint is armed only when a visible player is in
        // range, so the check repeats each second until one appears.
        if (!grudge || grudgeHint > 0 || this.f_19797_ % 20 != 0) return;
        Player near = m_9236_().m_45930_(this, 12.0);
        if (near instanceof ServerPlayer sp && m_142582_(sp)) {
            grudgeHint = 2400;
            sp.m_5661_(Component.m_237115_("message.norvinor.speed_grudge").m_130940_(ChatFormatting.RED), true);
        }
    }

    /** Look at a nearby player holding a diamond, and judge them. */
    private void watchWhatYouAreHolding() {
        if (enraged || gloatTicks > 0) return;
        Player near = m_9236_().m_45930_(this, 10.0);
        // Requires a player within 10 blocks with line of sight; otherwise the mood is left alone.
        if (near == null || !m_142582_(near)) return;

        boolean holdingDiamond = isDiamond(near.m_21205_())
                || isDiamond(near.m_21206_());
        if (!holdingDiamond) {
            // Without a diamond the mood drifts down 0.005 per second but only while above -0.4,
            // so it settles just under that level.
            if (getMood() > -0.4F) addMood(-0.005F);
            return;
        }

        // Eyes the diamond and cheers up.
        this.m_21563_().m_24960_(near, 30.0F, 30.0F);
        // Holding a diamond adds 0.06 per second while below 0.6, so the mood can top out near
        // 0.66; from -0.4 it takes 17 checks to pass 0.6.
        if (getMood() < 0.6F) addMood(0.06F);

        // A one-in-six roll per second once the shared cooldown is clear, then 120 ticks of
        // cooldown.
        if (shoutCooldown == 0 && this.f_19796_.m_188503_(6) == 0) {
            shoutCooldown = 120;
            playShout(ModSounds.VOICE_DIAMOND.get(), 0.9F, 1.25F);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123748_,
                        m_20185_(), m_20186_() + 1.7, m_20189_(), 4, 0.3, 0.3, 0.3, 0.01);
            }
        }
    }

    private static boolean isDiamond(ItemStack stack) {
        return stack.m_150930_(Items.f_42415_) || stack.m_150930_(Items.f_41959_);
    }

    /** Plays a voice line at his position; placeholder sounds are skipped. */
    public void playShout(SoundEvent sound, float volume, float pitch) {
        if (ModSounds.isPlaceholder(sound)) return;
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        // Only a successful hit from a player starts the rage, and only if he is calm; the -1
        // duration gives it no timer.
        if (hit && !enraged && source.m_7639_() instanceof ServerPlayer player) {
            enrage(player, -1);
        }
        return hit;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Distance from players never causes despawning.
        return false;
    }

    protected boolean m_8028_() {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Regenerates one health per second once 100 ticks have passed since the last hit.
        if (!m_9236_().f_46443_ && this.f_19797_ % 20 == 0
                && this.m_21223_() < this.m_21233_() && this.f_19797_ - this.m_21213_() > 100) {
            this.m_5634_(1.0F);
        }
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // Returning null means no ambient sound is played.
        return null; // no idle sound
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.VOICE_DIAMOND.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return ModSounds.VOICE_SPEED_TAUNT.get();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Enraged", enraged);
        tag.m_128379_("Grudge", grudge);
        tag.m_128405_("RageTicks", rageTicks);
        tag.m_128350_("Mood", getMood());
        tag.m_128405_("Gloat", gloatTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Stare, truce, stand, dance and cooldown timers are not saved, so they start from zero
        // after a reload.
        this.enraged = tag.m_128471_("Enraged");
        this.rageTicks = tag.m_128451_("RageTicks");
        // Mood is restored before the grudge flag, so the saved value is accepted before a loaded
        // grudge starts blocking rises.
        this.setMood(tag.m_128457_("Mood"));
        this.grudge = tag.m_128471_("Grudge");
        this.gloatTicks = tag.m_128451_("Gloat");
    }
}
