// Plain stand-in for Minecraft's LookControl, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns the mob's head (yaw) and pitch toward a wanted point, a limited amount per tick. */
public class LookControl {

    protected final Mob f_24937_;
    protected float f_24938_, f_24939_;
    protected double f_24940_, f_24941_, f_24942_;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }



    public void m_24960_(Entity entity, float yMax, float xMax) {
        double y = entity instanceof LivingEntity ? entity.m_20188_() : entity.m_20186_() + entity.m_20206_() / 2.0;
        m_24950_(entity.m_20185_(), y, entity.m_20189_(), yMax, xMax);
    }

    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10F, 40F); }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24940_ = x;
        this.f_24941_ = y;
        this.f_24942_ = z;
        this.f_24938_ = yMax;
        this.f_24939_ = xMax;
        this.lookAtCooldown = 2;
    }



    public void m_8128_() {
        Mob mob = f_24937_;
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = f_24940_ - mob.m_20185_();
            double dy = f_24941_ - mob.m_20188_();
            double dz = f_24942_ - mob.m_20189_();
            double h = Math.sqrt(dx * dx + dz * dz);
            if (h > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
                float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
                float pitch = (float) -Math.toDegrees(Math.atan2(dy, h));
                mob.m_5616_(MoveControl.rotlerp(mob.m_6080_(), yaw, f_24938_));
                mob.m_146926_(MoveControl.rotlerp(mob.m_146909_(), pitch, f_24939_));
            }
        } else {
            // Eases pitch toward 0 by up to 5 degrees a tick, where the game zeroes it each tick;
            // the head is also never clamped to the body's turn limit here.
            mob.m_146926_(MoveControl.rotlerp(mob.m_146909_(), 0F, 5F));
            mob.m_5616_(MoveControl.rotlerp(mob.m_6080_(), mob.f_20883_, 10F));
        }
    }
}
