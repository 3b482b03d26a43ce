// Plain stand-in for Forge's MobSpawnEvent, written from the mod's calls; not the real class.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;

public class MobSpawnEvent extends EntityEvent {
    private final Mob mob;

    public MobSpawnEvent(Mob mob) {
        super(mob);
        this.mob = mob;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    /** A mob about to finish spawning; setSpawnCancelled(true) keeps it out of the world. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final LevelAccessor level;
        private final DifficultyInstance difficulty;
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, LevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType) {
            super(mob);
            this.level = level;
            this.difficulty = difficulty;
            this.spawnType = spawnType;
        }

        public LevelAccessor getLevel() {
            return level;
        }

        public DifficultyInstance getDifficulty() {
            return difficulty;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public void setSpawnCancelled(boolean cancel) {
            this.spawnCancelled = cancel;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
