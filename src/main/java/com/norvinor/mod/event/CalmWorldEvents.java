package com.norvinor.mod.event;

import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.progression.WorldProgression;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the world calm: suppresses vanilla monster spawns and reports whether
 * enough lapis has been offered for peace.
 */
public final class CalmWorldEvents {

    private CalmWorldEvents() {}

    /**
     * When enabled in the config, cancels natural, chunk-generation, patrol and
     * reinforcement spawns of vanilla monsters. The mod's own entities are never affected.
     */
    @SubscribeEvent
    public static void onCheckSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // The config is read on every spawn check, so turning the option off lets every spawn
        // through, the mod's own included.
        if (!NorviNorConfig.C.suppressVanillaMonsters.get()) return;
        Mob mob = event.getEntity();
        // The mod's own entities leave here whatever their type or spawn reason, so none of them
        // is ever cancelled.
        if (isOurs(mob)) return;

        if (mob instanceof Enemy) {
            MobSpawnType reason = event.getSpawnType();
            switch (reason) {
                // Only these four reasons cancel a spawn. Spawners, eggs, commands and every other
                // reason fall through to default.
                case NATURAL, CHUNK_GENERATION, PATROL, REINFORCEMENT -> event.setSpawnCancelled(true);
                default -> {
                    // Keep spawner grinders, spawn eggs and summons working.
                }
            }
        }
    }

    private static boolean isOurs(Entity entity) {
        return entity instanceof NorviNorEntity || entity instanceof SpeedEntity;
    }

    /** Whether the lapis offered in this world has reached the configured amount for peace. */
    public static boolean lapisPeaceReached(ServerLevel level) {
        // The test is >=, so offering exactly the configured amount counts. With 0 configured, any
        // count that is not negative qualifies.
        return WorldProgression.get(level).lapisOffered() >= NorviNorConfig.C.lapisForPeace.get();
    }
}
