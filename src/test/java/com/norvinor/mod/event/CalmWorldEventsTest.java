package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class CalmWorldEventsTest {

    @Test
    void naturalMonsterSpawnsAreCancelledButNotOthersOrOurs() {
        Start game = Play.boot();
        ServerLevel level = game.player().m_284548_();
        assertEquals(true, cancelled(level, EntityType.ENDERMAN, MobSpawnType.NATURAL));
        assertEquals(true, cancelled(level, EntityType.ENDERMAN, MobSpawnType.PATROL));
        assertEquals(false, cancelled(level, EntityType.ENDERMAN, MobSpawnType.SPAWNER));
        assertEquals(false, cancelled(level, EntityType.VILLAGER, MobSpawnType.NATURAL));
        assertEquals(false, cancelled(level, ModEntities.LA_PEACE.get(), MobSpawnType.NATURAL));
        NorviNorConfig.C.suppressVanillaMonsters.set(false);
        assertEquals(false, cancelled(level, EntityType.ENDERMAN, MobSpawnType.NATURAL));
        NorviNorConfig.C.suppressVanillaMonsters.set(true);
    }

    /** Whether the spawn is cancelled when the game's spawner asks, as it does before a spawn. */
    private static boolean cancelled(ServerLevel level, EntityType<? extends Mob> type, MobSpawnType reason) {
        Mob mob = type.m_20615_(level);
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, level.m_6436_(mob.m_20183_()), reason);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isSpawnCancelled();
    }
}
