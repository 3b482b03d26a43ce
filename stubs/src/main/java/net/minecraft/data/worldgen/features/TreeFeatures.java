// Plain stand-in for Minecraft's TreeFeatures, written from the mod's calls; not the real class.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** Keys of the tree features, and plain oak trees placed under them. */
public class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195125_ = key("oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195130_ = key("fancy_oak");

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", name));
    }

    /** Puts the trees into the configured-feature registry. */
    public static void bootstrap(Registry<ConfiguredFeature<?, ?>> registry) {
        registry.register(f_195125_.m_135782_(), new ConfiguredFeature<>((level, random, at) -> tree(level, random, at, 4)));
        registry.register(f_195130_.m_135782_(), new ConfiguredFeature<>((level, random, at) -> tree(level, random, at, 7)));
    }

    /** A trunk of oak logs with a round crown of leaves; only into air. */
    private static boolean tree(Level level, RandomSource random, BlockPos at, int minHeight) {
        int height = minHeight + random.m_188503_(3);
        for (int dy = 0; dy < height; dy++) {
            if (!level.m_8055_(at.m_6630_(dy)).m_60795_()) {
                return false;
            }
        }
        BlockState leaves = Blocks.f_50050_.m_49966_();
        int top = height - 1;
        for (int dy = top - 2; dy <= top + 1; dy++) {
            int r = dy > top ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = at.m_7918_(dx, dy, dz);
                    if (dx * dx + dz * dz <= r * r + 1 && level.m_8055_(p).m_60795_()) {
                        level.m_7731_(p, leaves, 2);
                    }
                }
            }
        }
        BlockState log = Blocks.f_49999_.m_49966_();
        for (int dy = 0; dy < height; dy++) {
            level.m_7731_(at.m_6630_(dy), log, 2);
        }
        return true;
    }
}
