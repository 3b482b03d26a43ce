package com.norvinor.mod.entity;

import com.norvinor.mod.registry.ModSounds;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A non-hostile lie dressed up as La Peace.
 *
 * A fake held in the crosshair watches back until it loses its nerve and fades; while nobody is
 * looking, it drifts a little closer to the nearest player.
 */
public class FakeNorviNorEntity extends PathfinderMob {

    /**
     * Kind travels as a byte. The tick only checks for KIND_STATUE, so KIND_ILLUSION and
     * KIND_SHADOW behave alike here.
     */
    private static final EntityDataAccessor<Byte> DATA_KIND = SynchedEntityData.m_135353_(FakeNorviNorEntity.class, EntityDataSerializers.f_135027_);

    public static final byte KIND_ILLUSION = 0;
    public static final byte KIND_SHADOW = 1;
    public static final byte KIND_STATUE = 2;

    /**
     * Counts consecutive watched ticks and resets on the first unwatched one. It is not saved, so
     * it restarts at zero after a load.
     */
    private int stareTicks = 0;
    private int lifetime = 0;
    /**
     * Not saved either. When null, a new target is picked on the next unobserved tick.
     */
    private Vec3 driftTarget = null;

    public FakeNorviNorEntity(EntityType<? extends FakeNorviNorEntity> type, Level level) {
        super(type, level);
        m_21530_();
        m_20331_(true);
        f_19811_ = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.25D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every fake starts as KIND_ILLUSION until setKind is called.
        f_19804_.m_135372_(DATA_KIND, KIND_ILLUSION);
    }

    public byte getKind() {
        return f_19804_.m_135370_(DATA_KIND);
    }

    public void setKind(byte kind) {
        f_19804_.m_135381_(DATA_KIND, kind);
    }

    @Override
    protected void m_8099_() {
        // No goals: movement is driven from the tick, and there is no attack of any kind.
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        lifetime++;

        Player nearest = m_9236_().m_45930_(this, 40.0D);
        if (nearest == null) {
            // Nobody nearby. Tidy up slowly so the world doesn't fill with La Peace.
            if (lifetime > 20 * 30) m_146870_();
            return;
        }

        boolean watched = isWatchedBy(nearest);
        boolean isStatue = getKind() == KIND_STATUE;

        if (isStatue) {
            // A statue never moves and may be looked at for as long as it lasts.
            if (lifetime > 20 * 300) m_146870_();
            return;
        }

        if (watched) {
            stareTicks++;
            // Hold still while being looked at.
            this.m_21573_().m_26573_();
            m_20256_(m_20184_().m_82542_(0, 1, 0));
            // The limit is rerolled on every watched tick, so the moment it fades is not fixed in
            // advance.
            if (stareTicks > 40 + f_19796_.m_188503_(40)) {
                fadeOut();
            }
        } else {
            stareTicks = 0;
            // Creep closer while unobserved.
            moveWhileUnobserved(nearest);
        }

        // An ignored fake eventually gives up and fades away.
        if (lifetime > 20 * 60) {
            // Applies to every non-statue, watched or not, once lifetime passes 1200.
            fadeOut();
        }
    }

    private void moveWhileUnobserved(Player player) {
        // Re-pick the target when there is none, on a random roll, or once the fake is near the
        // old one. Otherwise keep walking to the old one.
        if (driftTarget == null || f_19796_.m_188503_(60) == 0 || this.m_20275_(driftTarget.f_82479_, driftTarget.f_82480_, driftTarget.f_82481_) < 4.0) {
            Vec3 toward = player.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            // Half of m_20270_(player), capped at 6.0. For example 20 gives 6 and 4 gives 2, so
            // the target never lies past the player.
            double step = Math.min(6.0D, this.m_20270_(player) * 0.5D);
            driftTarget = this.m_20182_().m_82549_(toward.m_82490_(step));
        }
        this.m_21573_().m_26519_(driftTarget.f_82479_, driftTarget.f_82480_, driftTarget.f_82481_, 0.9D);

        // Keep facing the player.
        this.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
    }

    private boolean isWatchedBy(Player player) {
        if (!this.m_21574_().m_148306_(player)) return false;
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 toMe = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0).m_82546_(player.m_146892_()).m_82541_();
        // Both vectors are normalised, so this is the cosine of the angle between them. Above 0.75
        // means within about 41 degrees of where the player looks.
        return look.m_82526_(toMe) > 0.75D;
    }

    /**
     * Public route to the same sound-and-remove path the tick uses.
     */
    public void vanish() {
        fadeOut();
    }

    private void fadeOut() {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.TELEPORT.get(), SoundSource.AMBIENT, 0.35F, 1.4F);
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Nothing hurts it.
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // It lets you walk straight through it.
    }

    @Override
    public boolean m_6785_(double distance) {
        return false; // A fake never despawns for being far away.
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only Kind and Lifetime round-trip. The stare count and drift target restart after a
        // load.
        tag.m_128344_("Kind", getKind());
        tag.m_128405_("Lifetime", lifetime);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setKind(tag.m_128445_("Kind"));
        lifetime = tag.m_128451_("Lifetime");
    }
}
