// Plain stand-in for Minecraft's MoveControl, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Steers the mob toward a wanted position set anew each tick by its navigation. */
public class MoveControl {

    /** Blocks per tick per unit of movement speed. */
    static final double SPEED_SCALE = 0.45;

    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_;
    protected double f_24978_;
    private boolean hasWanted;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        this.hasWanted = true;
    }



    public void m_8126_() {
        if (!hasWanted) return;
        hasWanted = false;
        Mob mob = f_24974_;
        double dx = f_24975_ - mob.m_20185_();
        double dz = f_24977_ - mob.m_20189_();
        double dy = f_24976_ - mob.m_20186_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-4) {
            mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
        mob.m_146922_(rotlerp(mob.m_146908_(), yaw, 90F));
        mob.m_5618_(mob.m_146908_());
        // Sets the motion directly from speed times 0.45, where the game's MoveControl sets the
        // mob's forward speed and lets travel apply it.
        double v = Math.min(dist, mob.m_6113_() * f_24978_ * SPEED_SCALE);
        Vec3 m = mob.m_20184_();
        mob.m_20334_(dx / dist * v, m.f_82480_, dz / dist * v);
        if (dy > 1.0 && dist < 1.5 && mob.m_20096_()) mob.m_20334_(dx / dist * v, 0.42, dz / dist * v);
    }

    protected static float rotlerp(float from, float to, float max) {
        float diff = to - from;
        while (diff < -180F) diff += 360F;
        while (diff >= 180F) diff -= 360F;
        diff = Math.max(-max, Math.min(max, diff));
        return from + diff;
    }
}
