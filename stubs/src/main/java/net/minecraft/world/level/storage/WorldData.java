// Plain stand-in for Minecraft's WorldData, written from the mod's calls; not the real class.
package net.minecraft.world.level.storage;

public class WorldData {
    private final String levelName;

    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String m_5462_() {
        return levelName;
    }
}
