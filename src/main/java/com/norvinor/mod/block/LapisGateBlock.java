package com.norvinor.mod.block;

import com.norvinor.mod.event.LapisWorldTravel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The lapis gate: a block players walk into. It is lower than a full block,
 * has no collision, and stepping into it sends a player across worlds.
 */
public class LapisGateBlock extends Block {

    // Twelve pixels high, open above.
    private static final VoxelShape SHAPE = m_49796_(0, 0, 0, 16, 12, 16);

    public LapisGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world,
                              BlockPos pos,
                              CollisionContext ctx) {
        // The outline is still 12 pixels high, so the gate can be targeted and broken even though
        // nothing collides with it.
        return SHAPE;
    }

    // No collision, so players walk into the gate instead of onto it.
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter world,
                              BlockPos pos,
                              CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    // -------------------------------------------------------------------------
    // Standing in it
    // -------------------------------------------------------------------------

    /**
     * A player inside the gate is handed to LapisWorldTravel. Anything else is
     * ignored.
     */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity whoever) {
        // Travel is started only on the server.
        if (level.f_46443_) {
            return;
        }
        // Both checks must hold: a server player in a server level. Any other entity touching the
        // gate does nothing.
        if (whoever instanceof ServerPlayer player && level instanceof ServerLevel here) {
            LapisWorldTravel.travel(player, here);
            return;
        }
    }

    // Portal particles drifting up from the top of the gate.
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Six particles per display tick start 0.8 up, rising at 0 to 0.4 and drifting at most
        // 0.15 sideways.
        for (int i = 0; i < 6; i++) {
            level.m_7106_(ParticleTypes.f_123760_,
                    pos.m_123341_() + random.m_188500_(),
                    pos.m_123342_() + 0.8,
                    pos.m_123343_() + random.m_188500_(),
                    (random.m_188500_() - 0.5) * 0.3,
                    random.m_188500_() * 0.4,
                    (random.m_188500_() - 0.5) * 0.3);
        }
    }
}
