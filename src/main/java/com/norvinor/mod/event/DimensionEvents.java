/*
 * Maintains the La Peace dimension from two server hooks. On every 40th tick of a player's counter
 * there, the arena is rebuilt if missing. On every 100th tick, repair builds or upgrades the
 * fountain and swaps vanilla dragons and crystals near the arena origin for lapis ones, then
 * populate may add one enderman near that player. A dragon death there starts the ascension for
 * the nearest player at once and queues the fountain activation 200 ticks later. The work is
 * driven per player, so several players in the dimension each trigger it on their own counters.
 */
package com.norvinor.mod.event;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.NorviNorEndermanEntity;
import com.norvinor.mod.entity.LapisCrystalEntity;
import com.norvinor.mod.entity.LapisDragonEntity;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.worldgen.NorviNorArena;
import com.norvinor.mod.worldgen.NorviNorFountain;
import com.norvinor.mod.worldgen.NorviNorPortal;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the La Peace dimension in order: rebuilds the arena and fountain, swaps vanilla
 * dragons and crystals for lapis ones, and starts the ascension when a dragon dies there.
 */
public final class DimensionEvents {

    /**
     * Layout version stamped into WorldProgression after a build or rebuild; a stored version
     * below this makes repair rebuild the fountain once.
     */
    private static final int FOUNTAIN_LAYOUT = 2;
    private static final int SPAWN_INTERVAL = 100;
    private static final int MAX_NEARBY = 6;
    /**
     * Spawn distance is SPAWN_MIN plus a random offset bounded by SPAWN_MAX - SPAWN_MIN, so 24 up
     * to 47 blocks from the player.
     */
    private static final int SPAWN_MIN = 24;
    private static final int SPAWN_MAX = 48;

    private DimensionEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_46472_() != NorviNorPortal.LA_PEACE) return;

        ServerLevel world = player.m_284548_();

        // Keep core structures alive.
        if (player.f_19797_ % 40 == 0 && !NorviNorArena.exists(world)) {
            NorviNorArena.build(world);
        }
        if (player.f_19797_ % SPAWN_INTERVAL == 0) {
            repair(world);
            populate(world, player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof EnderDragon)) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel world)) return;
        if (world.m_46472_() != NorviNorPortal.LA_PEACE) return;
        // When a dragon dies here, the fountain activates 200 ticks later unless already open.
        DelayedTasks.schedule(world.m_7654_(), 200, () -> {
            // The check runs when the task fires, not at death, so two dragon deaths within 200
            // ticks activate the fountain only once.
            if (NorviNorFountain.isOpen(world)) return;
            NorviNorFountain.activate(world);
        });

        ServerPlayer nearest = (ServerPlayer)
            world.m_5788_(event.getEntity().m_20185_(), event.getEntity().m_20186_(),
                event.getEntity().m_20189_(), 256.0,
                e -> e instanceof ServerPlayer);
        // Ascension starts right away, independent of the delayed fountain, and is skipped when no
        // player is within 256 blocks.
        if (nearest != null) Ascension.begin(world, nearest);
    }

    private static void repair(ServerLevel world) {
        // Without an arena nothing is repaired; onPlayerTick rebuilds the arena on its own 40-tick
        // check.
        if (!NorviNorArena.exists(world)) return;
        WorldProgression wp = WorldProgression.get(world);
        // No fountain yet: build it.
        if (wp.fountainY() == Integer.MIN_VALUE) {
            NorviNorFountain.build(world, NorviNorFountain.centre(world));
            wp.setFountainVersion(FOUNTAIN_LAYOUT);
        } else if (wp.fountainVersion() < FOUNTAIN_LAYOUT) {
            // an older layout: rebuild it
            NorviNorFountain.rebuild(world, NorviNorFountain.centre(world));
            wp.setFountainVersion(FOUNTAIN_LAYOUT);
        }

        List<EnderDragon> dragons = world.m_45976_(
            EnderDragon.class,
            new AABB(NorviNorArena.ORIGIN).m_82377_(160.0, 200.0, 160.0));
        for (EnderDragon d : dragons) {
            // Lapis dragons are EnderDragon subclasses, so they show up in this search and must be
            // skipped or they would be replaced again on every interval.
            if (d instanceof LapisDragonEntity) continue;
            // Replace vanilla dragons with our lapis variant.
            LapisDragonEntity rep = ModEntities.LAPIS_DRAGON.get().m_20615_(world);
            if (rep != null) {
                rep.m_7678_(d.m_20185_(), d.m_20186_(), d.m_20189_(), d.m_146908_(), d.m_146909_());
                rep.m_21153_(d.m_21223_());
                world.m_7967_(rep);
            }
            // The vanilla dragon is removed even if creating the replacement returned null, which
            // leaves no dragon there.
            d.m_146870_();
            NorviNorMod.LOG.info("Replaced a vanilla ender dragon in his world.");
        }

        List<EndCrystal> crystals = world.m_45976_(
            EndCrystal.class,
            new AABB(NorviNorArena.ORIGIN).m_82377_(120.0, 160.0, 120.0));
        for (EndCrystal c : crystals) {
            if (c instanceof LapisCrystalEntity) continue;
            // Crystals are searched in a smaller box than dragons, 120 by 160 by 120 around the
            // origin.
            world.m_7967_(new LapisCrystalEntity(world, c.m_20185_(), c.m_20186_(), c.m_20189_()));
            c.m_146870_();
        }
    }

    private static void populate(ServerLevel world, ServerPlayer player) {
        List<NorviNorEndermanEntity> nearby = world.m_45976_(
            NorviNorEndermanEntity.class, player.m_20191_().m_82400_(64.0));
        // Counts only this mod's endermen within 64 blocks of the player; at six or more nothing
        // spawns.
        if (nearby.size() >= MAX_NEARBY) return;
        if (world.m_213780_().m_188503_(3) != 0) return; // only one call in three spawns

        double angle = world.m_213780_().m_188500_() * Math.PI * 2;
        double distance = SPAWN_MIN + world.m_213780_().m_188503_(SPAWN_MAX - SPAWN_MIN);
        // Polar offset around the player: for angle 0 and distance 30 the spot is 30 blocks along
        // +x with z unchanged.
        int x = player.m_146903_() + (int) (Math.cos(angle) * distance);
        int z = player.m_146907_() + (int) (Math.sin(angle) * distance);
        // The y comes from the MOTION_BLOCKING heightmap, placing the enderman on the topmost
        // surface of that column.
        int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);

        NorviNorEndermanEntity enderman = ModEntities.LA_PEACE_ENDERMAN.get().m_20615_(world);
        if (enderman == null) return;
        enderman.m_7678_(x + 0.5, y, z + 0.5, world.m_213780_().m_188501_() * 360, 0);
        enderman.m_6518_(world, world.m_6436_(enderman.m_20183_()),
            MobSpawnType.NATURAL, null, null);
        world.m_7967_(enderman);
    }

}
