// Plain stand-in for Minecraft's LevelChunk, written from the mod's calls; not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** A 16-wide column of sections from the level's bottom to its top. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ, LevelChunkSection[] sections) {
        super(sections);
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public LevelAccessor getWorldForge() {
        return level;
    }
}
