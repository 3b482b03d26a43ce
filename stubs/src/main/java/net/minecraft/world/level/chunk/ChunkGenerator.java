// Plain stand-in for Minecraft's ChunkGenerator, written from the mod's calls; not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

/** The flat ground of a level: one block state for each height. */
public class ChunkGenerator {
    private final BlockState[] layers;
    private final int minY;

    public ChunkGenerator(int minY, BlockState[] layers) {
        this.minY = minY;
        this.layers = layers;
    }

    public BlockState stateAt(int y) {
        return layers[y - minY];
    }
}
