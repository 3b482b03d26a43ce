package com.norvinor.mod.worldgen;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.progression.PlayerData;
import com.norvinor.mod.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * The portal between the overworld and {@code la_peace}.
 *
 * <ul>
 *   <li>a portal is a 2x3 opening framed by lapis blocks;</li>
 *   <li>arriving in {@code la_peace} places you on the surface, on a freshly built lapis platform;</li>
 *   <li>travelling back returns you to the spot you left, if it was recorded.</li>
 * </ul>
 */
public final class NorviNorPortal {

    /** The {@code la_peace} dimension key. */
    public static final ResourceKey<Level> LA_PEACE = ResourceKey.m_135785_(Registries.f_256858_,
            NorviNorMod.id("la_peace"));

    /** Interior size of a portal frame. */
    private static final int INNER_WIDTH = 2;
    /**
     * A valid frame therefore holds 10 lapis blocks: 2 along the bottom, 2 along the top and 3 up
     * each side. The four corners may be anything.
     */
    private static final int INNER_HEIGHT = 3;

    /** How far we are prepared to search for standable ground around a candidate landing point. */
    private static final int SAFE_SEARCH = 8;

    /** Where new arrivals are placed in {@code la_peace}. */
    private static final BlockPos ARRIVAL = new BlockPos(64, 80, 0);

    /** Half-width of the lapis platform built under a landing point. */
    private static final int PLATFORM_RADIUS = 2;

    private NorviNorPortal() {}

    // ---------------------------------------------------------------------------------------------
    //
    //  Frame detection
    //
    // ---------------------------------------------------------------------------------------------

    /**
     * True if {@code pos} is an interior block of a valid portal frame: a {@code 2x3} opening of
     * air, fire or portal blocks surrounded by a perimeter of lapis.
     */
    public static boolean isInsideFrame(Level level, BlockPos pos) {
        return frameAxis(level, pos) != null;
    }

    /** The axis a frame stands on, or {@code null} if {@code pos} is not inside one. */
    public static Direction.Axis frameAxis(Level level, BlockPos pos) {
        // X is tried first, so a position that passes both checks reports X. For X the opening
        // runs east-west, for Z north-south.
        for (Direction.Axis axis : new Direction.Axis[] { Direction.Axis.X, Direction.Axis.Z }) {
            if (checkFrame(level, pos, axis)) {
                return axis;
            }
        }
        return null;
    }

    /** The interior cells of the frame around {@code pos}. */
    public static List<BlockPos> openingOf(Level level, BlockPos pos, Direction.Axis axis) {
        // The frame is not re-checked here, so pass the axis that frameAxis returned. The six
        // cells come column by column, bottom to top.
        Direction across = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockPos bottom = bottomLeft(level, pos, across);
        List<BlockPos> opening = new ArrayList<>(INNER_WIDTH * INNER_HEIGHT);
        for (int w = 0; w < INNER_WIDTH; w++) {
            for (int h = 0; h < INNER_HEIGHT; h++) {
                opening.add(bottom.m_5484_(across, w).m_6630_(h));
            }
        }
        return opening;
    }

    /** Walks {@code pos} down, then against {@code across}, to the frame's bottom-left interior cell. */
    private static BlockPos bottomLeft(Level level, BlockPos pos, Direction across) {
        BlockPos bottom = pos;
        // Each walk is capped at the opening's size: 3 down and 2 sideways. In a larger empty
        // space it stops early, and checkFrame then rejects the cell it reached.
        for (int i = 0; i < INNER_HEIGHT && isEmpty(level, bottom.m_7495_()); i++) {
            bottom = bottom.m_7495_();
        }
        for (int i = 0; i < INNER_WIDTH && isEmpty(level, bottom.m_121945_(across.m_122424_())); i++) {
            bottom = bottom.m_121945_(across.m_122424_());
        }
        return bottom;
    }

    /**
     * Anchoring at the bottom-left interior cell means the same frame is found from any of its six
     * interior cells.
     */
    private static boolean checkFrame(Level level, BlockPos pos, Direction.Axis axis) {
        Direction across = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockPos bottom = bottomLeft(level, pos, across);

        // The interior must be empty.
        for (int w = 0; w < INNER_WIDTH; w++) {
            for (int h = 0; h < INNER_HEIGHT; h++) {
                if (!isEmpty(level, bottom.m_5484_(across, w).m_6630_(h))) {
                    return false;
                }
            }
        }
        // Every perimeter cell must be lapis; the corners are optional.
        for (int w = -1; w <= INNER_WIDTH; w++) {
            for (int h = -1; h <= INNER_HEIGHT; h++) {
                // w and h run one cell beyond the opening on each side: w from -1 to 2, h from -1
                // to 3.
                boolean perimeter = w == -1 || w == INNER_WIDTH || h == -1 || h == INNER_HEIGHT;
                boolean corner = (w == -1 || w == INNER_WIDTH) && (h == -1 || h == INNER_HEIGHT);
                if (perimeter && !corner && !isLapis(level, bottom.m_5484_(across, w).m_6630_(h))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isEmpty(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Fire and existing portal blocks count as empty.
        return state.m_60795_() || state.m_60713_(Blocks.f_50083_)
                || state.m_60713_(ModBlocks.LA_PEACE_PORTAL.get());
    }

    private static boolean isLapis(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(Blocks.f_50060_);
    }

    // ---------------------------------------------------------------------------------------------
    //
    //  Travel
    //
    // ---------------------------------------------------------------------------------------------

    /** Teleports {@code player} to the other side of the portal. */
    public static void travel(ServerPlayer player) {
        // This is true when the player is in la_peace, which means the destination is the
        // overworld.
        boolean sending = player.m_9236_().m_46472_() == LA_PEACE;
        ServerLevel destination = sending
                ? player.f_8924_.m_129880_(Level.f_46428_)
                : player.f_8924_.m_129880_(LA_PEACE);
        // This is null when the server has no level under that key. The player then stays where
        // they are.
        if (destination == null) {
            NorviNorMod.LOG.warn("The la_peace dimension is missing; is the datapack loaded?");
            return;
        }
        BlockPos landing;
        if (sending) {
            // If no return spot was recorded, the player's la_peace coordinates are reused in the
            // overworld.
            BlockPos recorded = PlayerData.portalReturn(player);
            landing = recorded != null ? recorded : player.m_20183_();
        } else {
            // The spot is recorded before leaving the overworld, so the trip back lands here.
            PlayerData.setPortalReturn(player, player.m_20183_());
            landing = ARRIVAL;
        }
        // The second argument is true only on the way into la_peace.
        player.changeDimension(destination, new Teleporter(landing, !sending));
    }

    /**
     * Places the entity on solid ground near its target. On arrival in {@code la_peace} it lands on
     * the surface above the target on a new lapis platform; when returning it lands near the spot it
     * left, with a platform built only if no standable ground is found.
     */
    private static final class Teleporter implements ITeleporter {

        private final BlockPos target;
        private final boolean arriving;

        private Teleporter(BlockPos target, boolean arriving) {
            this.target = target;
            this.arriving = arriving;
        }

        @Override
        public Entity placeEntity(Entity entity, ServerLevel current, ServerLevel destination,
                float yaw, Function<Boolean, Entity> repositionEntity) {
            // Passing false asks the default repositioning not to place a portal; this class picks
            // the landing spot itself.
            Entity moved = repositionEntity.apply(false);
            // getPortalInfo also runs findLanding. On arrival, each call rebuilds the platform
            // over the same blocks.
            BlockPos safe = findLanding(destination, target);
            // Adding 0.5 centres the entity on the block. y is the bottom of the air cell, so the
            // feet rest on the block below.
            moved.m_6021_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
            // Motion is zeroed and the float below is reset to 0, so nothing from before the trip
            // carries over.
            moved.m_20256_(Vec3.f_82478_);
            moved.f_19789_ = 0.0F;
            return moved;
        }

        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destination,
                Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            BlockPos safe = findLanding(destination, target);
            return new PortalInfo(
                    new Vec3(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5),
                    Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
        }

        private BlockPos findLanding(ServerLevel level, BlockPos near) {
            // On arrival, land on the surface (if there is one) and build a platform there.
            if (arriving) {
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        near.m_123341_(), near.m_123343_());
                // A height of at most one above the world bottom means the column has no surface.
                // The fixed target is used instead, which is y = 80 for ARRIVAL.
                BlockPos spawn = top > level.m_141937_() + 1
                        ? new BlockPos(near.m_123341_(), top, near.m_123343_())
                        : near;
                // The arrival platform is always built, even over existing ground.
                buildPlatform(level, spawn);
                return spawn;
            }

            BlockPos ground = searchLanding(level, near);
            if (ground != null) {
                return ground;
            }
            // Nothing standable within range: build a lapis platform instead.
            BlockPos platform = new BlockPos(near.m_123341_(), Math.max(level.m_141937_() + 8,
                    Math.min(near.m_123342_(), 96)), near.m_123343_());
            // The platform height is the departure y clamped to [bottom + 8, 96]. With a bottom of
            // -64, y = 150 gives 96 and y = -70 gives -56.
            buildPlatform(level, platform);
            return platform;
        }

        /**
         * This lays a 5x5 lapis floor one block below spawn and clears a 5x5x3 space to air above
         * it. Flag 2 sends the change to clients without neighbour updates.
         */
        private void buildPlatform(ServerLevel level, BlockPos spawn) {
            for (int x = -PLATFORM_RADIUS; x <= PLATFORM_RADIUS; x++) {
                for (int z = -PLATFORM_RADIUS; z <= PLATFORM_RADIUS; z++) {
                    level.m_7731_(spawn.m_7918_(x, -1, z), Blocks.f_50060_.m_49966_(), 2);
                    for (int dy = 0; dy < 3; dy++) {
                        level.m_7731_(spawn.m_7918_(x, dy, z), Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }

        private BlockPos searchLanding(ServerLevel level, BlockPos near) {
            // This heightmap gives the first y above the top motion-blocking, non-leaf block. The
            // candidate is therefore the air cell a player's feet would occupy.
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, near.m_123341_(), near.m_123343_());
            BlockPos topCandidate = new BlockPos(near.m_123341_(), top, near.m_123343_());
            if (standable(level, topCandidate)) {
                return topCandidate;
            }
            // The search walks square rings, where ring r holds 8r columns: up to 288 columns over
            // 8 rings. The first standable column in dx-then-dz order wins, which is not always
            // the nearest in a straight line.
            for (int ring = 1; ring <= SAFE_SEARCH; ring++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        // This skips the inner columns that smaller rings already covered.
                        if (Math.abs(dx) != ring && Math.abs(dz) != ring) {
                            continue;
                        }
                        int x = near.m_123341_() + dx;
                        int z = near.m_123343_() + dz;
                        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                        BlockPos candidate = new BlockPos(x, y, z);
                        if (standable(level, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
            return null;
        }

        /** Two blocks of air above a non-air block: somewhere a player can stand. */
        private boolean standable(ServerLevel level, BlockPos pos) {
            // Only air counts as open, so water or plants in either cell make the spot
            // unstandable.
            return level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && !level.m_8055_(pos.m_7495_()).m_60795_();
        }
    }
}
