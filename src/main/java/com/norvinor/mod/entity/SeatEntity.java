/*
 * An invisible, gravity-free entity that a rider is mounted on to sit at a block. sit clears empty
 * seats at the spot, refuses if one there is occupied, then spawns a seat and mounts the rider.
 * Each server tick removes the seat once it has been alive more than two ticks with no passengers.
 * It registers no synced data and writes nothing to saves.
 */
package com.norvinor.mod.entity;

import com.norvinor.mod.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * An invisible seat entity for sitting on a block.
 *
 * It exists only while someone is in it.
 */
public class SeatEntity extends Entity {

    private static final double SEAT_HEIGHT = 0.28D;

    public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_6842_(true);
    }

    /** Put an entity on a freshly-made seat at this position. */
    public static boolean sit(Level level, BlockPos above, Entity rider) {
        // The block box is grown by 0.1 so seats sitting exactly on its edge are still found.
        for (SeatEntity old : level.m_45976_(SeatEntity.class, new AABB(above).m_82400_(0.1D))) {
            if (old.m_20197_().isEmpty()) old.m_146870_();
            else return false; // occupied
        }

        SeatEntity seat = ModEntities.SEAT.get().m_20615_(level);
        // Creation can return null, and then nobody is seated.
        if (seat == null) return false;
        // Centred on the block, SEAT_HEIGHT above its floor.
        seat.m_6034_(above.m_123341_() + 0.5, above.m_123342_() + SEAT_HEIGHT, above.m_123343_() + 0.5);
        level.m_7967_(seat);
        // If mounting fails, the seat stays empty and the tick removes it after two ticks.
        return rider.m_20329_(seat);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // Empty, or no rider within a moment of creation -> gone.
        if (this.f_19797_ > 2 && this.m_20197_().isEmpty()) {
            m_146870_();
        }
    }

    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        // The position offered to a passenger is 0.6 above the seat.
        return new Vec3(m_20185_(), m_20186_() + 0.6D, m_20189_());
    }

    /** Riders sit right at the seat's position. */
    @Override
    public double m_6048_() {
        return 0.0D;
    }

    /**
     * No synced data is defined.
     */
    @Override
    protected void m_8097_() {
    }

    /**
     * Nothing is read from or written to saved data.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
