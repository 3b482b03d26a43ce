/*
 * Checks that the suppressVanillaMonsters setting cancels mob spawns. One test records the
 * FinalizeSpawn events the world posts on the Forge event bus at night, and the other posts one by
 * hand for a slime. The first test turns the setting off, and the second turns it back on before
 * relying on it.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class CalmWorldEventsTest {

    @Test
    void theNightsMonstersStayAwayUnlessTheSettingIsOff() {
        Start game = Play.boot();
        ServerLevel level = game.player().m_284548_();
        List<MobSpawnEvent.FinalizeSpawn> tries = new ArrayList<>();
        // Registered at LOWEST priority, so each event is recorded after the other listeners have
        // handled it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, MobSpawnEvent.FinalizeSpawn.class, tries::add);
        // Waits up to 13500 ticks for the first spawn attempt; the next line requires that it is
        // night by then and that every attempt recorded was cancelled.
        Play.until(game, () -> !tries.isEmpty(), 13500);
        assertTrue(level.m_46462_() && tries.stream().allMatch(MobSpawnEvent.FinalizeSpawn::isSpawnCancelled));
        assertTrue(zombies(game).isEmpty());

        // With the setting off, a zombie must appear within 64 blocks of the player within 1000
        // ticks.
        NorviNorConfig.C.suppressVanillaMonsters.set(false);
        Play.until(game, () -> !zombies(game).isEmpty(), 1000);
    }

    @Test
    void aSlimeSpawningNaturallyStaysAwayToo() {
        Start game = Play.boot();
        NorviNorConfig.C.suppressVanillaMonsters.set(true);
        ServerLevel level = game.player().m_284548_();
        Slime slime = EntityType.SLIME.m_20615_(level);
        slime.m_7678_(game.player().m_20185_() + 30, game.player().m_20186_(), game.player().m_20189_(), 0F, 0F);
        // The event is built directly with the NATURAL type, 30 blocks from the player, and
        // posting it runs the listeners before post returns.
        MobSpawnEvent.FinalizeSpawn spawn = new MobSpawnEvent.FinalizeSpawn(slime, level, level.m_6436_(slime.m_20183_()), MobSpawnType.NATURAL);
        MinecraftForge.EVENT_BUS.post(spawn);
        assertTrue(spawn.isSpawnCancelled());
    }

    private static List<Zombie> zombies(Start game) {
        return game.player().m_284548_().m_45976_(Zombie.class, game.player().m_20191_().m_82400_(64));
    }
}
