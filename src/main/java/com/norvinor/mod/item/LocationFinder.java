package com.norvinor.mod.item;

import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.worldgen.LapisField;
import com.norvinor.mod.worldgen.LapisHollow;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Chooses the shrine location once and builds the related structures on it.
 *
 * <p>The shrine is placed in a random direction from the player, between
 * {@code MIN_DISTANCE} and {@code MAX_DISTANCE} blocks away, at surface
 * height. On first choice the Lapis Field and the Lapis Hollow are built
 * there and the position is stored in the world progression.</p>
 */
public final class LocationFinder {
    private static final int MIN_DISTANCE = 220;
    private static final int MAX_DISTANCE = 420;

    private LocationFinder() {
    }

    public static BlockPos findOrChoose(ServerPlayer sp, WorldProgression wp) {
        BlockPos pos = wp.shrinePos();
        // Only the first call builds the Field and Hollow and stores the position; later calls
        // reuse it without rebuilding.
        if (pos == null) {
            pos = chooseShrine(sp);
            LapisField.build(sp.m_284548_(), pos);
            LapisHollow.build(sp.m_284548_(), pos);
            // The position is stored only after both builds.
            wp.setShrinePos(pos);
        }
        // This runs on every call, including when the position was already stored.
        ProgressionManager.onCoordsGiven(sp);
        return pos;
    }

    private static BlockPos chooseShrine(ServerPlayer sp) {
        ServerLevel level = sp.m_284548_();
        RandomSource rand = level.m_213780_();

        double angle = rand.m_188500_() * Math.PI * 2.0;
        // The random offset's bound is MAX_DISTANCE - MIN_DISTANCE = 200, added to 220.
        int dist = MIN_DISTANCE + rand.m_188503_(MAX_DISTANCE - MIN_DISTANCE);
        // The int cast truncates toward zero, so each axis offset can fall up to one block short
        // of cos or sin times dist.
        int x = sp.m_146903_() + (int) (Math.cos(angle) * dist);
        int z = sp.m_146907_() + (int) (Math.sin(angle) * dist);
        // The height comes from the heightmap at the chosen x and z.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

        return new BlockPos(x, y, z);
    }
}
