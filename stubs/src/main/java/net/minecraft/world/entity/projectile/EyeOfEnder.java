// Plain stand-in for Minecraft's EyeOfEnder, written from the mod's calls; not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Flies toward a target (at most twelve blocks ahead), rising, then after 80 ticks either drops
 * as an item or breaks (one time in five).
 */
public class EyeOfEnder extends Entity {

    private ItemStack item = ItemStack.f_41583_;
    private double tx, ty, tz;
    private int life;
    private boolean surviveAfterDeath;

    public EyeOfEnder(EntityType<? extends EyeOfEnder> type, Level level) {
        super(type, level);
    }

    public EyeOfEnder(Level level, double x, double y, double z) {
        this(EntityType.EYE_OF_ENDER, level);
        m_6034_(x, y, z);
    }

    @Override
    protected void m_8097_() { }

    public void m_36972_(ItemStack stack) { this.item = stack.m_41777_(); }

    public ItemStack m_7846_() { return item; }

    /** Aims at the position, or twelve blocks toward it when it is farther. */
    public void m_36967_(BlockPos target) {
        double dx = target.m_123341_() - m_20185_();
        double dz = target.m_123343_() - m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist > 12.0) {
            tx = m_20185_() + dx / dist * 12.0;
            tz = m_20189_() + dz / dist * 12.0;
            ty = m_20186_() + 8.0;
        } else {
            tx = target.m_123341_();
            ty = target.m_123342_();
            tz = target.m_123343_();
        }
        life = 0;
        surviveAfterDeath = m_217043_().m_188503_(5) > 0;
    }

    @Override
    public void m_8119_() {
        m_6075_();
        Vec3 m = m_20184_();
        double dx = tx - m_20185_(), dz = tz - m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        double speed = Math.sqrt(m.f_82479_ * m.f_82479_ + m.f_82481_ * m.f_82481_);
        speed += (Math.min(h, 0.6) - speed) * 0.0025;
        double vy = m.f_82480_ + ((m_20186_() < ty ? 1 : -1) - m.f_82480_) * 0.015;
        Vec3 next = h < 1.0E-3 ? new Vec3(m.f_82479_ * 0.8, vy, m.f_82481_ * 0.8)
                : new Vec3(dx / h * Math.max(speed, 0.05), vy, dz / h * Math.max(speed, 0.05));
        m_20256_(next);
        m_6034_(m_20185_() + next.f_82479_, m_20186_() + next.f_82480_, m_20189_() + next.f_82481_);
        if (!m_9236_().f_46443_ && ++life > 80) {
            // Minecraft also plays a sound here, and shows a break effect when the eye doesn't
            // survive; this stub only discards it.
            m_146870_();
            if (surviveAfterDeath) m_9236_().m_7967_(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), m_7846_()));
        }
    }

    /**
     * Saves nothing, unlike Minecraft's eye, which stores its item under Item, so a reloaded eye
     * here comes back with an empty item.
     */
    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    protected void m_7378_(CompoundTag tag) { }
}
