// Plain stand-in for Minecraft's EmptyBlockGetter, written from the mod's calls; not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A world with nothing in it: air everywhere. */
public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return Blocks.f_50016_.m_49966_();
    }
}
