// Plain stand-in for Forge's ChunkEvent, written from the mod's calls; not the real class.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.Event;

public class ChunkEvent extends Event {
    private final ChunkAccess chunk;
    private final Level level;

    public ChunkEvent(ChunkAccess chunk, Level level) {
        this.chunk = chunk;
        this.level = level;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public Level getLevel() {
        return level;
    }

    /** A chunk loaded into a level; isNewChunk() when it was just generated. */
    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(ChunkAccess chunk, Level level, boolean newChunk) {
            super(chunk, level);
            this.newChunk = newChunk;
        }

        public boolean isNewChunk() {
            return newChunk;
        }
    }
}
