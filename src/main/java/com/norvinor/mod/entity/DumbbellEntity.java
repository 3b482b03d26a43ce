/*
 * A throwable projectile that does a fixed 4 damage to any entity it strikes and removes itself on
 * any impact. The entity-hit handler applies the damage and plays a sound. The general hit handler
 * plays a softer sound and discards the projectile. Both return before acting when the level flag
 * f_46443_ is set, so damage, sound and removal happen only where that flag is false.
 */
package com.norvinor.mod.entity;

import com.norvinor.mod.registry.ModEntities;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Thrown dumbbell. It does the same {@link #DAMAGE} to whatever it hits, every time.
 */
public class DumbbellEntity extends ThrowableItemProjectile {

    private static final float DAMAGE = 4.0F;

    public DumbbellEntity(EntityType<? extends DumbbellEntity> type, Level level) {
        super(type, level);
    }

    public DumbbellEntity(Level level, LivingEntity shooter) {
        // Used when someone throws it: the type comes from the registry, and the other constructor
        // serves the type's own factory.
        super(ModEntities.DUMBBELL.get(), shooter, level);
    }

    @Override
    protected float m_7139_() {
        return 0.09F;
    }

    /** Item shown in flight when none has been set. */
    @Override
    protected Item m_7881_() {
        // Fallback item used for display when no item stack has been set.
        return Items.f_42416_;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (m_9236_().f_46443_) return;
        // The amount is always DAMAGE, whatever the speed or target, and the result of the hurt
        // call is ignored, so the sound below plays even when the hit does nothing.
        result.m_82443_().m_6469_(m_269291_().m_269390_(this, m_19749_()), DAMAGE);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11668_, SoundSource.NEUTRAL, 0.7F, 1.6F);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (m_9236_().f_46443_) return;
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11668_, SoundSource.NEUTRAL, 0.6F, 1.4F);
        // Removal ends the projectile on its first impact of any kind.
        m_146870_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet lets clients create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
