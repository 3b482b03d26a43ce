// Plain stand-in for Minecraft's GroundPathNavigation, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {

    private boolean canOpenDoors;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void m_26477_(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    public boolean canOpenDoors() { return canOpenDoors; }
}
