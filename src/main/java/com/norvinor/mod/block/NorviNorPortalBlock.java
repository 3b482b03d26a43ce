/*
 * The open portal fills the opening of a frame as a thin pane whose AXIS picks its outline, and it
 * turns to air when a shape update finds it outside a frame. fill places it across the opening
 * found by NorviNorPortal.openingOf, while a placement from context takes its axis from
 * NorviNorPortal.frameAxis through stateFor. On the server, players touching it go to
 * PortalEvents.tryTravel. The animate tick only makes the occasional sound and the particles.
 */
package com.norvinor.mod.block;

import com.norvinor.mod.event.PortalEvents;
import com.norvinor.mod.registry.ModBlocks;
import com.norvinor.mod.worldgen.NorviNorPortal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The open portal. It fills the opening of a lit frame and disappears when the
 * frame no longer encloses it. Players standing in it are sent through.
 */
public class NorviNorPortalBlock extends Block {

    /**
     * The stored axis picks the outline, how rotation changes the state, and which way the
     * particles spread.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;

    // A thin pane through the middle of the block, along the axis.
    private static final VoxelShape X_SHAPE = m_49796_(0, 0, 6, 16, 16, 10);
    /**
     * Four pixels thick, from 6 to 10, and centred on the block; X_SHAPE is the same pane turned
     * to run along x.
     */
    private static final VoxelShape Z_SHAPE = m_49796_(6, 0, 0, 10, 16, 16);

    public NorviNorPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Until stateFor or fill sets it, a portal lies along X.
        m_49959_(f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.X));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world,
                              BlockPos pos,
                              CollisionContext ctx) {
        // Any axis other than Z, X included, gets the X pane.
        return state.m_61143_(AXIS) == Direction.Axis.Z ? Z_SHAPE : X_SHAPE;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK stops pistons from moving the portal.
        return PushReaction.BLOCK;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return switch (rotation) {
            // A quarter turn in either direction swaps X and Z. A half turn or no turn keeps the
            // axis, since a pane lying along X still lies along X after turning 180 degrees.
            case COUNTERCLOCKWISE_90, CLOCKWISE_90 ->
                    state.m_61143_(AXIS) == Direction.Axis.Z
                            ? state.m_61124_(AXIS, Direction.Axis.X)
                            : state.m_61124_(AXIS, Direction.Axis.Z);
            default -> state;
        };
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
                              LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Break the frame and the portal goes with it.
        if (level instanceof Level lvl && !NorviNorPortal.isInsideFrame(lvl, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return state;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Uses the level and position being placed into, so the axis follows whatever frame is
        // already built around it.
        return stateFor(context.m_43725_(), context.m_8083_());
    }

    /**
     * The state for this spot: whichever axis the frame lies along, X when it
     * is not Z.
     */
    public BlockState stateFor(Level level, BlockPos pos) {
        // A null or any non-Z result falls to X, so this never fails on a spot with no frame.
        Direction.Axis found = NorviNorPortal.frameAxis(level, pos);
        return m_49966_().m_61124_(AXIS, found == Direction.Axis.Z
                ? Direction.Axis.Z : Direction.Axis.X);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity whoever) {
        // Travel happens on the server only; the client side leaves at once.
        if (level.f_46443_) {
            return;
        }
        // Only players travel.
        if (whoever instanceof ServerPlayer player) {
            // Runs for every touch that reaches the server; anything else standing in the portal
            // stays put.
            PortalEvents.tryTravel(player);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one animate tick in a hundred plays the ambient sound, at volume 0.5 and a pitch
        // between 0.8 and 1.2.
        if (random.m_188503_(100) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    SoundEvents.f_12286_, SoundSource.BLOCKS,
                    0.5F, random.m_188501_() * 0.4F + 0.8F, false);
        }

        for (int i = 0; i < 4; i++) {
            double x = pos.m_123341_() + random.m_188500_();
            double y = pos.m_123342_() + random.m_188500_();
            double z = pos.m_123343_() + random.m_188500_();
            double vx = (random.m_188500_() - 0.5) * 0.5;
            double vy = (random.m_188500_() - 0.5) * 0.5;
            double vz = (random.m_188500_() - 0.5) * 0.5;

            // For an X pane, z starts 0.25 off the centre on a random face and z speed is up to 2
            // in either direction. The two coin flips are separate, so a particle may head back
            // through the pane. For a Z pane, the same is done on x.
            if (state.m_61143_(AXIS) == Direction.Axis.X) {
                z = pos.m_123343_() + 0.5 + 0.25 * (random.m_188499_() ? 1 : -1);
                vz = random.m_188500_() * 2 * (random.m_188499_() ? 1 : -1);
            } else {
                x = pos.m_123341_() + 0.5 + 0.25 * (random.m_188499_() ? 1 : -1);
                vx = random.m_188500_() * 2 * (random.m_188499_() ? 1 : -1);
            }

            level.m_7106_(ParticleTypes.f_123760_, x, y, z, vx, vy, vz);
        }
    }

    /**
     * Fills the frame's opening found from this spot with portal blocks along
     * the given axis.
     */
    public static void fill(ServerLevel level, BlockPos corner, Direction.Axis axis) {
        BlockState portal = ModBlocks.LA_PEACE_PORTAL.get().m_49966_()
                .m_61124_(AXIS, axis);
        for (BlockPos pos : NorviNorPortal.openingOf(level, corner, axis)) {
            // Flag 2 sends each new block to clients without the neighbour updates that flag 1
            // would add.
            level.m_7731_(pos, portal, 2);
        }
    }
}
