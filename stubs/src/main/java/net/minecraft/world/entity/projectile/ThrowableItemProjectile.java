// Plain stand-in for Minecraft's ThrowableItemProjectile, written from the mod's calls; not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown projectile shown as an item. */
public abstract class ThrowableItemProjectile extends ThrowableProjectile {

    private ItemStack item = ItemStack.f_41583_;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    protected abstract Item m_7881_();


    public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; }
}
