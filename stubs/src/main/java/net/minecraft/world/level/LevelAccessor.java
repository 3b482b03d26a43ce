// Plain stand-in for Minecraft's LevelAccessor, written from the mod's calls; not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter {
    boolean m_5776_();

    RandomSource m_213780_();

    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}
