// Plain stand-in for Minecraft's LivingEntity, written from the mod's calls; not the real class.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final AttributeSupplier supplier;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<MobEffect, Integer> effectEnds = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new HashMap<>();
    private float health;
    private boolean dead;
    public int f_20919_;
    public int f_20916_;
    public float f_20883_;
    public float f_20885_;
    public boolean f_20911_;
    public int f_20913_;
    private float lastHurt;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private Player lastHurtByPlayer;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = DefaultAttributes.m_22297_(type);
        this.supplier = s != null ? s : m_21183_().m_22265_();
        this.health = m_21233_();
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
    }

    /**
     * Lacks the armour and armour-toughness attributes that the game's builder also adds.
     */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22278_);
    }

    /**
     * Empty here, unlike the game's LivingEntity, which registers its synched data such as health.
     */
    @Override
    protected void m_8097_() { }

    /* ------------------------------------------------------------- attributes */

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> supplier.createInstance(a));
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance i = m_21051_(attribute);
        if (i == null) throw new IllegalArgumentException("Entity " + m_6095_() + " has no attribute " + attribute);
        return i.m_22135_();
    }


    /* ------------------------------------------------------------- health */

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0F, Math.min(m_21233_(), health)); }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    /**
     * Posts no LivingHealEvent, unlike Forge's heal, so listeners cannot change or cancel the
     * amount.
     */
    public void m_5634_(float amount) {
        if (m_21223_() > 0) m_21153_(m_21223_() + amount);
    }

    public boolean m_21224_() { return m_21223_() <= 0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0F; }

    /**
     * Takes damage: posts LivingAttackEvent, honours the invulnerability window, posts
     * LivingHurtEvent (whose amount may be changed), lowers the health by what the armour lets
     * through and dies at zero.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        boolean partial = false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            partial = true;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, partial ? amount - lastHurt : amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        float dealt = hurt.getAmount();
        lastHurt = partial ? lastHurt + dealt : dealt;
        if (!partial) {
            f_19802_ = 20;
            f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity le) m_6703_(le);
        if (attacker instanceof Player p) lastHurtByPlayer = p;
        if (attacker != null && !partial) {
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            m_147240_(0.4, dx, dz);
        }
        // armorValue is always 0 here, so hits are never reduced; where overridden, a flat 4% per
        // point applies (10 damage, 5 points gives 8), unlike the game's CombatRules with
        // toughness. No LivingDamageEvent is posted.
        if (dealt > 0) m_21153_(m_21223_() - dealt * (1F - Math.min(20, armorValue()) / 25F));
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** The defence of the armour worn; each point takes 4% off a hit, up to 20 points. */
    public int armorValue() { return 0; }

    /** Back from death with full health (a player's respawn). */
    public void revive() {
        dead = false;
        f_20919_ = 0;
        m_21153_(m_21233_());
    }

    /** Pushes away from the given direction, less with knockback resistance. */
    public void m_147240_(double strength, double dx, double dz) {
        AttributeInstance res = m_21051_(Attributes.f_22278_);
        strength *= 1.0 - (res == null ? 0 : res.m_22135_());
        double len = Math.sqrt(dx * dx + dz * dz);
        // Posts no LivingKnockBackEvent, unlike Forge's knockback.
        if (strength <= 0 || len < 1.0E-5) return;
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ / 2 - dx / len * strength,
                m_20096_() ? Math.min(0.4, m.f_82480_ / 2 + strength) : m.f_82480_,
                m.f_82481_ / 2 - dz / len * strength);
    }

    /** Dies unless a LivingDeathEvent listener cancels it; drops loot and is removed a second later. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        // Looting is always 0 here, where the game takes it from the killer's weapon.
        if (!m_9236_().f_46443_) m_7472_(source, 0, lastHurtByPlayer != null);
    }

    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) { }

    protected void m_6153_() {
        ++f_20919_;
        if (f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    public void m_6703_(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }

    public int m_21213_() { return lastHurtByMobTimestamp; }

    public boolean m_6779_(LivingEntity target) {
        return target != this && target.m_6084_() && !(target instanceof Player p && (p.m_5833_() || p.m_7500_()));
    }

    public boolean m_7327_(Entity target) { return false; }

    /** True when no solid block lies on the straight line between the two eye positions. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        double dist = Math.sqrt(from.m_82557_(to));
        if (dist > 128) return false;
        // Samples four points per block, so a 10-block line checks 39 points, instead of the
        // game's exact block clip, so a line grazing a block corner can pass.
        int steps = (int) Math.ceil(dist * 4);
        for (int i = 1; i < steps; i++) {
            double t = i / (double) steps;
            if (isSolidAt(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * t)) return false;
        }
        return true;
    }

    /* ------------------------------------------------------------- effects */

    public boolean m_7292_(MobEffectInstance effect) {
        // Replaces any effect of the same kind outright; the game merges with the existing one and
        // posts Forge's effect events.
        effects.put(effect.m_19544_(), effect);
        effectEnds.put(effect.m_19544_(), f_19797_ + effect.m_19557_());
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    private void tickEffects() {
        effectEnds.entrySet().removeIf(e -> {
            if (e.getValue() > f_19797_) return false;
            effects.remove(e.getKey());
            return true;
        });
    }

    /* ------------------------------------------------------------- hands */

    public ItemStack m_21120_(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.f_41583_); }

    public void m_21008_(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    public void m_6674_(InteractionHand hand) {
        f_20911_ = true;
        f_20913_ = 0;
    }

    /* ------------------------------------------------------------- sounds */

    @Nullable protected SoundEvent m_7515_() { return null; }
    /**
     * Null here, where the game's default is the generic hurt sound.
     */
    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    /**
     * Null here, where the game's default is the generic death sound.
     */
    @Nullable protected SoundEvent m_5592_() { return null; }

    /* ------------------------------------------------------------- tick */

    @Override
    public void m_8119_() {
        super.m_8119_();
        tickEffects();
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_ && ++f_20913_ >= 6) {
            f_20911_ = false;
            f_20913_ = 0;
        }
        if (!m_213877_() && !m_21224_()) m_8107_();
        if (m_21224_() || dead) m_6153_();
        f_20885_ = m_6080_();
    }

    /** Runs the AI (server side) and moves the entity by its motion. */
    public void m_8107_() {
        if (!m_9236_().f_46443_ && !m_21224_()) m_6140_();
        if (!m_20159_()) m_7023_(Vec3.f_82478_);
        if (!m_9236_().f_46443_) m_6138_();
    }

    /** Pushes apart from the pushable entities it overlaps. */
    protected void m_6138_() {
        for (Entity e : m_9236_().m_45933_(this, m_20191_())) {
            if (e.m_6094_() && !e.m_20159_()) m_7324_(e);
        }
    }

    protected void m_7324_(Entity other) { other.m_7334_(this); }

    @Override
    public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    protected void m_6140_() { }

    public void m_7023_(Vec3 input) {
        // Ignores the input, where the game turns it into motion along the facing with block
        // friction.
        applyMotion(0.08, 0.91F);
    }

    public float m_6113_() { return (float) m_21133_(Attributes.f_22279_); }

    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float headRot) { this.f_20885_ = headRot; }

    @Override
    public void m_5618_(float bodyRot) { this.f_20883_ = bodyRot; }

    /* ------------------------------------------------------------- save */

    /** Writes the base value of each attribute under its name, then Health. */
    @Override
    public void m_7380_(CompoundTag tag) {
        CompoundTag bases = new CompoundTag();
        // Saves only base values keyed by description id, not the game's attribute list with
        // modifiers.
        attributes.forEach((a, i) -> bases.m_128350_(a.toString(), (float) i.m_22115_()));
        tag.m_128365_("Attributes", bases);
        tag.m_128350_("Health", m_21223_());
    }

    /** Reads the attribute base values back before Health, so Health is capped by the saved max. */
    @Override
    public void m_7378_(CompoundTag tag) {
        CompoundTag bases = tag.m_128469_("Attributes");
        for (Attribute a : supplier.attributes()) {
            if (bases.m_128441_(a.toString())) m_21051_(a).m_22100_(bases.m_128457_(a.toString()));
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
