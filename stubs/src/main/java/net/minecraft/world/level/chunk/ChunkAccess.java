// Plain stand-in for Minecraft's ChunkAccess, written from the mod's calls; not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelAccessor;

public abstract class ChunkAccess {
    protected final LevelChunkSection[] sections;
    private volatile boolean unsaved;

    protected ChunkAccess(LevelChunkSection[] sections) {
        this.sections = sections;
    }

    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** The level the chunk belongs to (Forge's name). */
    public abstract LevelAccessor getWorldForge();
}
