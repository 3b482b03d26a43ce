// Plain stand-in for Minecraft's OpenDoorGoal, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;

/**
 * Runs while a door stands at the mob's feet or just ahead and its navigation may open doors.
 * In this stand-in such a mob walks through door blocks (see Mob), so nothing needs changing.
 */
public class OpenDoorGoal extends Goal {

    private final Mob mob;
    private final boolean closeDoor;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    private boolean doorNear() {
        if (!(mob.m_21573_() instanceof GroundPathNavigation nav) || !nav.canOpenDoors()) return false;
        BlockPos at = mob.m_20183_();
        double yaw = Math.toRadians(mob.m_146908_());
        BlockPos ahead = new BlockPos((int) Math.floor(mob.m_20185_() - Math.sin(yaw)),
                at.m_123342_(), (int) Math.floor(mob.m_20189_() + Math.cos(yaw)));
        return mob.m_9236_().m_8055_(at).m_60734_() instanceof DoorBlock
                || mob.m_9236_().m_8055_(ahead).m_60734_() instanceof DoorBlock;
    }

    @Override
    public boolean m_8036_() { return doorNear(); }

    @Override
    public boolean m_8045_() { return closeDoor && forgetTime > 0; }

    @Override
    public void m_8056_() { forgetTime = 20; }

    @Override
    public void m_8037_() { forgetTime--; }
}
