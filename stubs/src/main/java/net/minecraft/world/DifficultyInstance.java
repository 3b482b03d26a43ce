// Plain stand-in for Minecraft's DifficultyInstance, written from the mod's calls; not the real class.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) {
        this.difficulty = difficulty;
    }
}
