// Plain stand-in for Minecraft's DamageSources, written from the mod's calls; not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource m_269390_(Entity projectile, Entity thrower) {
        return new DamageSource(DamageTypes.THROWN, projectile, thrower);
    }
}
