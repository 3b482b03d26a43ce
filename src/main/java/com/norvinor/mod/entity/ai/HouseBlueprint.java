/*
 * Plans a small house as an ordered list of block steps on a 5-by-5 footprint set ahead of a
 * ground position in the facing direction. plan reads the world once. It queues clearing for
 * non-air replaceable blocks in the living space, then a foundation, a perimeter wall with a
 * doorway and optional windows, a flat roof and an optional inner torch. A placement is queued
 * only where the cell is air or replaceable. The order of the list is the build order, and
 * solidNeeded records how many foundation, wall and roof blocks the plan needs.
 */
package com.norvinor.mod.entity.ai;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * stand is where a builder waits, four blocks behind centre on the entrance side; centre is the
 * middle of the footprint at ground height.
 */
public record HouseBlueprint(List<Step> steps, BlockPos stand, BlockPos centre, Direction facing, int solidNeeded) {

    public static final int TYPICAL_BLOCKS = 71;

    /**
     * Only FOUNDATION, WALL and ROOF steps add to solidNeeded; CLEAR, WINDOW, DOOR and TORCH do
     * not.
     */
    public enum Role { CLEAR, FOUNDATION, WALL, WINDOW, DOOR, ROOF, TORCH }

    public record Step(BlockPos pos, Role role) {
    }

    /**
     * With half = 2 the footprint spans offsets -2..2 on both axes. Centre is five blocks ahead of
     * ground, so the entrance wall at depth -2 is three blocks ahead of ground.
     */
    public static HouseBlueprint plan(Level level, BlockPos ground, Direction facing, boolean window, boolean door, boolean torch) {
        final int half = 2;
        final int wallTop = 3;
        Direction right = facing.m_122427_();
        BlockPos centre = ground.m_5484_(facing, half + 3);

        List<Step> steps = new ArrayList<>();
        int solid = 0;

        // The clear pass checks 100 cells over y 0 to 3. It leaves air and non-replaceable blocks
        // alone, and queues removal only for blocks that are not air yet can be replaced.
        for (int y = 0; y <= wallTop; y++) {
            for (int lateral = -half; lateral <= half; lateral++) {
                for (int depth = -half; depth <= half; depth++) {
                    BlockPos p = at(centre, facing, right, lateral, depth, y);
                    BlockState state = level.m_8055_(p);
                    if (!state.m_60795_() && state.m_247087_()) {
                        steps.add(new Step(p, Role.CLEAR));
                    }
                }
            }
        }
        // The foundation is the layer just below ground height; on fully free ground it is 25
        // blocks.
        for (int lateral = -half; lateral <= half; lateral++) {
            for (int depth = -half; depth <= half; depth++) {
                BlockPos p = at(centre, facing, right, lateral, depth, -1);
                if (free(level, p)) {
                    steps.add(new Step(p, Role.FOUNDATION));
                    solid++;
                }
            }
        }
        for (int y = 0; y <= wallTop - 1; y++) {
            for (int lateral = -half; lateral <= half; lateral++) {
                for (int depth = -half; depth <= half; depth++) {
                    // This keeps only the ring where either offset is ±2, which is 16 cells per
                    // layer over y 0 to 2.
                    if (Math.abs(lateral) != half && Math.abs(depth) != half) continue;
                    BlockPos p = at(centre, facing, right, lateral, depth, y);
                    // The two entrance cells are never walled. A door step is queued only at y 0,
                    // and only when both that cell and the one above it are free; it is not
                    // counted as solid.
                    boolean entrance = lateral == 0 && depth == -half && y <= 1;
                    if (entrance) {
                        if (door && y == 0 && free(level, p) && free(level, p.m_7494_())) {
                            steps.add(new Step(p, Role.DOOR));
                        }
                        continue;
                    }
                    if (!free(level, p)) continue;
                    // Windows go at y 1 in the middle of the back wall and both side walls. With
                    // every cell free, the walls need 48 - 2 - 3 = 43 blocks, and the whole plan
                    // needs 25 + 43 + 25 = 93.
                    boolean windowSpot = window && y == 1 && ((lateral == 0 && depth == half) || (Math.abs(lateral) == half && depth == 0));
                    if (windowSpot) {
                        steps.add(new Step(p, Role.WINDOW));
                    } else {
                        steps.add(new Step(p, Role.WALL));
                        solid++;
                    }
                }
            }
        }
        for (int lateral = -half; lateral <= half; lateral++) {
            for (int depth = -half; depth <= half; depth++) {
                // The roof is a full 5-by-5 layer at y 3, resting directly on the wall tops.
                BlockPos p = at(centre, facing, right, lateral, depth, wallTop);
                if (free(level, p)) {
                    steps.add(new Step(p, Role.ROOF));
                    solid++;
                }
            }
        }
        if (torch) {
            // The nook at lateral 1, depth 1 is an interior cell, so the torch never lands in a
            // wall. Unlike the other roles, it requires plain air rather than any replaceable
            // block.
            BlockPos nook = at(centre, facing, right, 1, half - 1, 0);
            if (level.m_8055_(nook).m_60795_()) {
                steps.add(new Step(nook, Role.TORCH));
            }
        }
        // The stand point is at depth -4: two blocks outside the doorway and one block ahead of
        // ground.
        BlockPos stand = at(centre, facing, right, 0, -(half + 2), 0);
        return new HouseBlueprint(steps, stand, centre, facing, solid);
    }

    private static BlockPos at(BlockPos centre, Direction facing, Direction right, int lateral, int depth, int y) {
        // Offsets are applied along right, then facing, then up. The same lateral/depth/y triple
        // therefore names the same cell of the house whichever way it faces.
        return centre.m_5484_(right, lateral).m_5484_(facing, depth).m_6630_(y);
    }

    private static boolean free(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_247087_();
    }
}
