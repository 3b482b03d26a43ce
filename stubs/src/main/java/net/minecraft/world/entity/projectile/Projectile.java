// Plain stand-in for Minecraft's Projectile, written from the mod's calls; not the real class.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something shot or thrown, remembering who sent it. */
public abstract class Projectile extends Entity {

    @Nullable private UUID ownerId;
    @Nullable private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    @Nullable
    public Entity m_19749_() {
        if (owner != null && !owner.m_213877_()) return owner;
        if (ownerId != null && m_9236_() instanceof ServerLevel sl) owner = sl.m_8791_(ownerId);
        return owner;
    }

    /** Sets the motion toward (x, y, z) at the given speed, spread by the inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        double spread = 0.0172275 * inaccuracy;
        dir = dir.m_82520_((m_217043_().m_188500_() - 0.5) * 2 * spread,
                (m_217043_().m_188500_() - 0.5) * 2 * spread,
                (m_217043_().m_188500_() - 0.5) * 2 * spread).m_82490_(velocity);
        m_20256_(dir);
        double h = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_, h)));
    }

    protected boolean m_5603_(Entity target) {
        return target.m_6084_() && target != m_19749_() && !(target instanceof Projectile);
    }

    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult ehr) m_5790_(ehr);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_(result);
    }

    protected void m_5790_(EntityHitResult result) { }

    protected void m_8060_(HitResult result) { }

    @Override
    protected void m_8097_() { }

    /**
     * Stores nothing, while Minecraft's projectile saves its owner's UUID under Owner; after a
     * reload here m_19749_ finds no owner.
     */
    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    protected void m_7378_(CompoundTag tag) { }
}
