package com.norvinor.mod.worldgen;

import com.norvinor.mod.config.NorviNorConfig;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Decides where lapis fields appear as players travel around the overworld.
 *
 * <p>Fields are placed on a jittered grid: every cell gets exactly one field, and its precise
 * centre is a deterministic function of the world seed and the cell coordinates. The same field is
 * therefore in the same place every time; chunk generation order never enters into it.
 */
public final class LapisFieldSpawner {

    /** How often, in game ticks, we check whether a new field should be built. */
    private static final int CHECK_INTERVAL = 10;
    /** Fields are only built within this distance of a player. */
    private static final int BUILD_RANGE = 112;
    /** How far a field's centre is allowed to wander from the cell centre, in blocks. */
    private static final int JITTER = 160;

    private LapisFieldSpawner() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (!NorviNorConfig.C.naturalLapisFields.get()) {
            return;
        }
        // This uses the level's game time, so every player in the level is checked on the same
        // ticks.
        if (player.m_9236_().m_46467_() % CHECK_INTERVAL != 0) {
            return;
        }
        if (player.m_9236_().m_46472_() != Level.f_46428_) {
            return;
        }

        ServerLevel level = player.m_284548_();
        int spacing = NorviNorConfig.C.lapisFieldSpacing.get();
        // floorDiv keeps negative coordinates in the right cell: x = -1 falls in cell -1, not 0.
        int originX = Math.floorDiv(player.m_146903_(), spacing);
        int originZ = Math.floorDiv(player.m_146907_(), spacing);

        // The player's cell and the eight around it.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos centre = fieldFor(level, originX + dx, originZ + dz, spacing);
                if (player.m_20183_().m_123331_(centre.m_175288_(player.m_146904_())) > BUILD_RANGE * BUILD_RANGE) {
                    continue;
                }
                if (!level.m_46749_(centre) || alreadyBuilt(level, centre)) {
                    continue;
                }
                LapisField.build(level, centre.m_175288_(level.m_6924_(
                        Heightmap.Types.WORLD_SURFACE_WG, centre.m_123341_(), centre.m_123343_())));
                // Returning after one build spreads the work to at most one field per player per
                // check.
                return; // at most one field per check
            }
        }
    }

    /**
     * The centre of the field responsible for {@code (cellX, cellZ)}, derived from the world seed
     * and the cell coordinates alone. Deterministic and independent of generation order.
     */
    static BlockPos fieldFor(ServerLevel level, int cellX, int cellZ, int spacing) {
        // * binds before ^, so each coordinate is multiplied as a long first. The same seed and
        // cell always give the same java.util.Random sequence.
        long seed = level.m_7328_() ^ cellX * 341873128712L ^ cellZ * 132897987541L;
        Random random = new Random(seed);
        // For example, spacing 400 and cellX 2 give 800 + 200 = 1000, then -160 to +160, so x
        // falls in 840..1160. With spacing below 320, a centre can land inside a neighbouring
        // cell.
        int x = cellX * spacing + spacing / 2 + random.nextInt(JITTER * 2 + 1) - JITTER;
        int z = cellZ * spacing + spacing / 2 + random.nextInt(JITTER * 2 + 1) - JITTER;
        // y is always 0 here; build gets the surface y instead.
        return new BlockPos(x, 0, z);
    }

    /**
     * True if lapis ore or a lapis block lies within six blocks below the ground at
     * {@code centre}, taken as a sign that a field is already there, or if fluid there runs too
     * deep for a field to show.
     */
    private static boolean alreadyBuilt(ServerLevel level, BlockPos centre) {
        // The ground as the field finds it, so trees and plants standing on it are looked through.
        int surface = LapisField.groundTop(level, centre.m_123341_(), centre.m_123343_());
        // This checks the ground cell and the five below it, where a field's painted top layers
        // would show.
        for (int y = surface; y > surface - 6; y--) {
            BlockState state = level.m_8055_(new BlockPos(centre.m_123341_(), y, centre.m_123343_()));
            if (state.m_60713_(Blocks.f_50059_) || state.m_60713_(Blocks.f_152472_)
                    || state.m_60713_(Blocks.f_50060_)) {
                return true;
            }
        }
        // A field paints the ground cell and the three below it but leaves fluid as it is, so with
        // fluid down to the third no lapis can show here; building again would only pile up mounds.
        return !level.m_8055_(new BlockPos(centre.m_123341_(), surface - 3, centre.m_123343_())).m_60819_().m_76178_();
    }
}
