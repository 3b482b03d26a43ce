package com.norvinor.mod.worldgen;

import com.norvinor.mod.block.LapisFrameBlock;
import com.norvinor.mod.registry.ModBlocks;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Lapis Stronghold — a single sealed chamber carved from {@code la_peace:bedrock},
 * holding a portal ringed by lapis frames.
 *
 * <p>Its location is derived from the world seed: a point on a ring between
 * {@link #MIN_RADIUS} and {@link #MAX_RADIUS} blocks from the origin, at {@link #FLOOR_Y}.
 */
public final class LapisStronghold {

    /**
     * This constant is XORed into the seed so the draw differs from a Random seeded with the world
     * seed alone. buildPortal uses a different constant for its own stream.
     */
    private static final long STRONGHOLD_SALT = 0x1a9eaceL;
    private static final int MIN_RADIUS = 720;
    private static final int MAX_RADIUS = 1440;

    /** Y of the chamber floor. */
    public static final int FLOOR_Y = -59;
    private static final int ROOM_HALF = 6;      // 13x13 interior
    private static final int ROOM_HEIGHT = 6;    // interior height above the floor

    private LapisStronghold() {
    }

    /** The fixed location: a ring angle and radius drawn from the world seed. */
    public static BlockPos locate(ServerLevel level) {
        // The Random is seeded afresh on each call, so exists and build always agree on the same
        // site.
        Random rand = new Random(level.m_7328_() ^ STRONGHOLD_SALT);
        double angle = rand.nextDouble() * Math.PI * 2.0D;
        // nextInt excludes its bound, so the radius is 720..1439.
        int radius = MIN_RADIUS + rand.nextInt(MAX_RADIUS - MIN_RADIUS);
        return new BlockPos((int) Math.round(Math.cos(angle) * radius),
                FLOOR_Y,
                (int) Math.round(Math.sin(angle) * radius));
    }

    /** True once the chamber roof (a {@code la_peace:bedrock} block) is standing. */
    public static boolean exists(ServerLevel level) {
        BlockPos site = locate(level);
        // Only one block is checked, the centre of the top layer at FLOOR_Y + 7. Step 2 hollows
        // only up to FLOOR_Y + 6, so this block is still la_peace:bedrock after build.
        return level.m_8055_(site.m_6630_(ROOM_HEIGHT + 1))
                .m_60713_(ModBlocks.LA_PEACE_BEDROCK.get());
    }

    /** Carves and furnishes the chamber at {@link #locate}. */
    public static void build(ServerLevel level) {
        BlockPos center = locate(level);
        BlockState massive = ModBlocks.LA_PEACE_BEDROCK.get().m_49966_();
        int spanY = FLOOR_Y + ROOM_HEIGHT + 1; // from one below the floor to the roof

        // 1) Sealed shell — a solid la_peace:bedrock cube.
        for (int dx = -ROOM_HALF - 1; dx <= ROOM_HALF + 1; dx++) {
            for (int dz = -ROOM_HALF - 1; dz <= ROOM_HALF + 1; dz++) {
                for (int y = FLOOR_Y - 1; y <= spanY; y++) {
                    // The centre's y is FLOOR_Y, so y minus it turns absolute heights into
                    // offsets. The cube is 15x15 and spans y -60..-52.
                    level.m_7731_(center.m_7918_(dx, y - center.m_123342_(), dz), massive, 2);
                }
            }
        }

        // 2) Hollow interior
        for (int dx = -ROOM_HALF; dx <= ROOM_HALF; dx++) {
            for (int dz = -ROOM_HALF; dz <= ROOM_HALF; dz++) {
                // This clears 13x13 of air from y -59 to -53, leaving one bedrock layer on every
                // side.
                for (int y = FLOOR_Y; y <= FLOOR_Y + ROOM_HEIGHT; y++) {
                    level.m_7731_(center.m_7918_(dx, y - center.m_123342_(), dz),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }

        // 3) One entrance — a two-high opening in the north wall
        for (int dy = FLOOR_Y; dy <= FLOOR_Y + 1; dy++) {
            // North is -z, so the opening sits in the wall at dz = -7, at y -59 and -58.
            level.m_7731_(center.m_7918_(0, dy - center.m_123342_(), -ROOM_HALF - 1),
                    Blocks.f_50016_.m_49966_(), 2);
        }

        // 4) A band along the inside of the walls, three above the floor
        for (int dx = -ROOM_HALF; dx <= ROOM_HALF; dx++) {
            for (int dz = -ROOM_HALF; dz <= ROOM_HALF; dz++) {
                // Only the outermost interior cells, 48 of them, are set, at y -56 against the
                // walls' inner faces.
                boolean ring = Math.abs(dx) == ROOM_HALF || Math.abs(dz) == ROOM_HALF;
                if (ring) {
                    level.m_7731_(center.m_7918_(dx, 3, dz),
                            Blocks.f_50060_.m_49966_(), 2);
                }
            }
        }

        // 5) The portal ring of lapis frames, set into the floor
        buildPortal(level, center);

        // 6) Torches on the four walls
        light(level, center);
    }

    /** A 5x5 ring of lapis frames with solid corners, set one below the floor, around an open 3x3 well. */
    private static void buildPortal(ServerLevel level, BlockPos center) {
        // The fixed seed makes the eye pattern repeat on every build for a world, with one draw
        // per edge frame, 12 in all.
        Random rand = new Random(level.m_7328_() ^ 0x1a9eacfL);
        // One below the floor is y -60, the shell's bottom layer, so the ring replaces floor
        // blocks.
        int floorY = -1;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = center.m_7918_(dx, floorY, dz);
                boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                if (corner) {
                    level.m_7731_(p, Blocks.f_50060_.m_49966_(), 2);
                } else if (edge) {
                    // Each frame faces the ring's centre: dx = 2 faces west (-x), dz = -2 faces
                    // south (+z).
                    Direction facing = Math.abs(dx) == 2
                            ? (dx > 0 ? Direction.WEST : Direction.EAST)
                            : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
                    // ~10% of frames already hold an Eye of Ender.
                    level.m_7731_(p, ModBlocks.LAPIS_FRAME.get().m_49966_()
                                    .m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
                                    .m_61124_(LapisFrameBlock.HAS_EYE, rand.nextFloat() < 0.10F),
                            2);
                } else {
                    // The inner 3x3 of the floor is opened; with the layer below, the well is two
                    // deep and floored at y -62, under the shell cube.
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // The open well below the ring, floored with la_peace:bedrock.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.m_7731_(center.m_7918_(dx, floorY - 1, dz),
                        Blocks.f_50016_.m_49966_(), 2);
                level.m_7731_(center.m_7918_(dx, floorY - 2, dz),
                        ModBlocks.LA_PEACE_BEDROCK.get().m_49966_(), 2);
            }
        }
    }

    /** Wall torches on the four interior walls, two above the floor. */
    private static void light(ServerLevel level, BlockPos center) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Six out from the centre is the last interior cell before the wall. At y -57 the
            // north torch sits just above the entrance, so it still has wall behind it. Each torch
            // faces away from the wall it hangs on.
            BlockPos spot = center.m_5484_(d, ROOM_HALF).m_6630_(2);
            level.m_7731_(spot, Blocks.f_50140_.m_49966_().m_61124_(WallTorchBlock.f_58119_, d.m_122424_()),
                    2);
        }
    }

}
