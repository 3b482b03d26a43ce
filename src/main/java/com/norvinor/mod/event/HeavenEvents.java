package com.norvinor.mod.event;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.worldgen.NorviNorDimensions;
import com.norvinor.mod.worldgen.LapisStronghold;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the celestial dimension in shape while players are in it:
 * <ul>
 *     <li>asks {@link Ascension#buildThroneRoom} to build the Throne Room, and</li>
 *     <li>builds the {@link LapisStronghold} once a player gets close enough to it
 *         and it does not exist yet.</li>
 * </ul>
 */
public final class HeavenEvents {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private HeavenEvents() {}

    /** Lapis Stronghold is built when a player is within this many blocks of its location. */
    private static final double BUILD_RANGE = 400.0D;
    /**
     * The handler does its work only when f_19797_ is a multiple of 40, so each player triggers it
     * once per 40 counts rather than every tick.
     */
    private static final int INTERVAL = 40;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Both tick phases fire, so this keeps the work to one pass per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % INTERVAL != 0) return;
        if (player.m_9236_().m_46472_() != NorviNorDimensions.HEAVEN) return;

        ServerLevel level = player.m_284548_();

        // Called on every pass in this dimension, before and regardless of the stronghold check.
        Ascension.buildThroneRoom(level);

        BlockPos stronghold = LapisStronghold.locate(level);
        // Two-axis distance from Math.hypot. For example, offsets of 300 and 300 give about 424,
        // which is outside BUILD_RANGE.
        double dist = Math.hypot(stronghold.m_123341_() - player.m_20185_(), stronghold.m_123343_() - player.m_20189_());
        // The range test comes first, so exists is queried only for players already within range.
        if (dist < BUILD_RANGE && !LapisStronghold.exists(level)) {
            LapisStronghold.build(level);
            NorviNorMod.LOG.info("Lapis stronghold raised at {} {}",
                    stronghold.m_123341_(), stronghold.m_123343_());
        }
    }
}
