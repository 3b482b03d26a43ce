// Plain stand-in for Minecraft's WaterAvoidingRandomStrollGoal, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;

/** Now and then walks to a random dry standable spot within ten blocks. */
public class WaterAvoidingRandomStrollGoal extends Goal {

    private final PathfinderMob mob;
    private final double speedModifier;
    /**
     * This field is stored but never read. Minecraft uses it as the chance of picking any random
     * spot instead of a land-only one.
     */
    private final float probability;
    private double wantedX, wantedY, wantedZ;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 0.001F);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.probability = probability;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Having a target stops the stroll here. Minecraft's stroll goal does not check the
        // target; it refuses once the mob has been idle for 100 ticks or more.
        if (mob.m_20160_() || mob.m_5448_() != null) return false;
        if (mob.m_217043_().m_188503_(m_186073_(120)) != 0) return false;
        for (int attempt = 0; attempt < 10; attempt++) {
            int x = (int) Math.floor(mob.m_20185_()) + mob.m_217043_().m_188503_(21) - 10;
            int z = (int) Math.floor(mob.m_20189_()) + mob.m_217043_().m_188503_(21) - 10;
            int y = (int) Math.floor(mob.m_20186_());
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos feet = new BlockPos(x, y + dy, z);
                var level = mob.m_9236_();
                var below = level.m_8055_(feet.m_7495_());
                if (!below.m_60795_() && !below.m_60713_(Blocks.f_49990_)
                        && level.m_8055_(feet).m_60795_() && level.m_8055_(feet.m_7494_()).m_60795_()) {
                    wantedX = x + 0.5;
                    wantedY = y + dy;
                    wantedZ = z + 0.5;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_() && !mob.m_20160_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
