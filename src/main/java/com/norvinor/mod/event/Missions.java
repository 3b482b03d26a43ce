/*
 * Records which special dimensions a player has reached. Both listeners pass the player and the
 * destination key to mark. mark maps each of three dimension keys to a mission bit and a chat key,
 * and sets that bit in the progression data taken from the server. One trip can fire both events,
 * so mark may run twice for the same destination.
 */
package com.norvinor.mod.event;

import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.worldgen.NorviNorDimensions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Passive mission tracking: marks a mission bit when the player travels to a portal
 * phase (LA PEACE ARENA / HEAVEN / LAPIS WORLD) and re-checks True Peace. Listens to both
 * {@link PlayerEvent.PlayerChangedDimensionEvent} and {@link EntityTravelToDimensionEvent}
 * so it fires for every travel path.
 */
public final class Missions {

    private Missions() {}

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only server-side players count; getTo is the destination after the move.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        mark(player, event.getTo());
    }

    @SubscribeEvent
    public static void onTravel(EntityTravelToDimensionEvent event) {
        // A canceled travel event returns here, so a blocked trip marks no mission.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()) return;
        mark(player, event.getDimension());
    }

    private static void mark(ServerPlayer player, ResourceKey<Level> dim) {
        int bit;
        String key;
        // Keys are compared by reference, so each branch matches only the exact key object held in
        // NorviNorDimensions.
        if (dim == NorviNorDimensions.LA_PEACE) {
            bit = WorldProgression.MISSION_ARENA;
            key = "mission.norvinor.arena";
        } else if (dim == NorviNorDimensions.HEAVEN) {
            bit = WorldProgression.MISSION_HEAVEN;
            key = "mission.norvinor.heaven";
        } else if (dim == NorviNorDimensions.LAPIS_WORLD) {
            bit = WorldProgression.MISSION_LAPIS;
            key = "mission.norvinor.lapis";
        } else {
            // Other dimensions return before the True Peace check, so that check runs only after a
            // mission dimension.
            return;
        }
        // The chat line is sent only when markMission returns true.
        if (WorldProgression.get(player.f_8924_.m_129783_()).markMission(bit)) {
            player.m_213846_(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_AQUA));
        }
        // This runs even when markMission returned false.
        ProgressionManager.checkTruePeace(player.f_8924_);
    }
}
