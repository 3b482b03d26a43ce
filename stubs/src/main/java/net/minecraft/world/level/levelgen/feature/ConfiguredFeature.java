// Plain stand-in for Minecraft's ConfiguredFeature, written from the mod's calls; not the real class.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** Something that can be placed into a level at a spot, such as a tree. */
public class ConfiguredFeature<FC, F> {
    public interface Placer {
        boolean place(Level level, RandomSource random, BlockPos origin);
    }

    private final Placer placer;

    public ConfiguredFeature(Placer placer) {
        this.placer = placer;
    }

    public boolean m_224953_(Level level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return placer.place(level, random, origin);
    }
}
