package com.norvinor.mod.worldgen;

import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The fountain at the arena's centre, where the egg appears once it opens.
 */
public final class NorviNorFountain {

    /** The fountain's centre: its stored height, or else the ground at the origin. */
    public static BlockPos centre(ServerLevel level) {
        // Integer.MIN_VALUE means no height has been stored yet.
        int y = WorldProgression.get(level).fountainY();
        if (y == Integer.MIN_VALUE) y = groundLevel(level);
        return new BlockPos(NorviNorArena.ORIGIN.m_123341_(), y, NorviNorArena.ORIGIN.m_123343_());
    }

    /** One below the ground height NorviNorTerrain reports at the origin. */
    private static int groundLevel(ServerLevel level) {
        // One below the reported ground, so the deck sits at that level.
        return NorviNorTerrain.ensureGround(level, NorviNorArena.ORIGIN.m_123341_(), NorviNorArena.ORIGIN.m_123343_(),
                NorviNorArena.ORIGIN.m_123342_()) - 1;
    }

    private NorviNorFountain() {
    }

    /** Records the fountain's height and builds the closed, egg-less shell. */
    public static void build(ServerLevel level, BlockPos pos) {
        // The height is stored first, so centre() and isOpen() keep finding this spot even if the
        // ground later changes.
        WorldProgression.get(level).setFountainY(pos.m_123342_());
        place(level, pos, false);
    }

    /**
     * Clears the fountain's blocks around the old position and builds it again on the current
     * ground.
     */
    public static void rebuild(ServerLevel level, BlockPos oldPos) {
        // Only clears fountain blocks near the old position.
        for (BlockPos pos : BlockPos.m_121940_(oldPos.m_7918_(-5, -2, -5), oldPos.m_7918_(5, 8, 5))) {
            // The box is 11x11, from 2 below to 8 above the old centre. Only bedrock, the egg and
            // wall torches are removed; any other block, including the lower rim ring, stays.
            var state = level.m_8055_(pos);
            if (state.m_60713_(ModBlocks.LA_PEACE_BEDROCK.get()) || state.m_60713_(ModBlocks.LA_PEACE_EGG.get())
                    || state.m_60713_(Blocks.f_50140_)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        // Built at the current ground height, which build() then stores.
        build(level, new BlockPos(NorviNorArena.ORIGIN.m_123341_(),
                groundLevel(level), NorviNorArena.ORIGIN.m_123343_()));
    }

    /** Opens the fountain and puts the egg on top of its centre pillar. */
    public static void activate(ServerLevel level) {
        BlockPos pos = centre(level);
        place(level, pos, true);
        // The egg rests on the pillar's top, since the pillar fills pos to pos + 3. Flag 3 also
        // updates neighbours, unlike the flag 2 used elsewhere.
        level.m_7731_(pos.m_6630_(4), ModBlocks.LA_PEACE_EGG.get().m_49966_(), 3);
        level.m_5594_(null, pos, SoundEvents.f_11860_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    private static void place(ServerLevel level, BlockPos pos, boolean open) {
        int r = 4;
        // A 9x9 box from one below the deck to 32 above. Inside the 3.5 radius, everything above
        // deck level is cleared to air.
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(pos.m_123341_() - r, pos.m_123342_() - 1, pos.m_123343_() - r),
                new BlockPos(pos.m_123341_() + r, pos.m_123342_() + 32, pos.m_123343_() + r))) {
            // The inner disc is within 2.5 of the centre; the rim is the band out to 3.5.
            boolean inner = p.m_123314_(pos, 2.5);

            if (inner || p.m_123314_(pos, 3.5)) {
                // Below the deck, bedrock fills the inner disc and the other block fills the rim.
                if (p.m_123342_() < pos.m_123342_()) {
                    set(level, p, inner ? ModBlocks.LA_PEACE_BEDROCK.get().m_49966_() : Blocks.f_50059_.m_49966_());
                } else if (p.m_123342_() > pos.m_123342_()) {
                    set(level, p, Blocks.f_50016_.m_49966_());
                } else if (!inner) {
                    set(level, p, ModBlocks.LA_PEACE_BEDROCK.get().m_49966_());
                } else {
                    // The deck: bedrock while closed, cleared once the fountain opens.
                    set(level, p, open ? Blocks.f_50016_.m_49966_() : ModBlocks.LA_PEACE_BEDROCK.get().m_49966_());
                }
            }
        }
        // A bedrock pillar in the middle, with torches on its four sides two blocks up.
        for (int dy = 0; dy < 4; dy++) {
            set(level, pos.m_6630_(dy), ModBlocks.LA_PEACE_BEDROCK.get().m_49966_());
        }
        // The torches sit on the pillar's third block, facing outward from each horizontal side.
        BlockPos top = pos.m_6630_(2);
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            set(level, top.m_121945_(dir), Blocks.f_50140_.m_49966_()
                    .m_61124_(WallTorchBlock.f_58119_, dir));
        }
    }

    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        level.m_7731_(pos, state, 2);
    }

    public static boolean isOpen(ServerLevel level) {
        // The deck is cleared to air once the fountain opens.
        return level.m_8055_(centre(level).m_7918_(2, 0, 0)).m_60795_();
    }

    /** Inside the open bowl, at deck height or one above it. */
    public static boolean isInside(ServerLevel level, BlockPos playerPos) {
        BlockPos c = centre(level);
        // A 5x5 square round the centre, at deck height or one above, and only once the fountain
        // is open.
        return isOpen(level)
                && Math.abs(playerPos.m_123341_() - c.m_123341_()) <= 2
                && Math.abs(playerPos.m_123343_() - c.m_123343_()) <= 2
                && playerPos.m_123342_() >= c.m_123342_() && playerPos.m_123342_() <= c.m_123342_() + 1;
    }
}
