// Plain stand-in for Minecraft's ServerChunkCache, written from the mod's calls; not the real class.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ChunkGenerator m_8481_() {
        return level.generator();
    }
}
