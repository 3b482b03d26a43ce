// Plain stand-in for Minecraft's Slime, a hostile mob outside Monster; not the real class.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }
}
