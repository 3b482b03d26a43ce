/*
 * Handles two portal actions. A right-click with a La Peace item fills a valid frame at the
 * clicked face. The tick handler polls players in the La Peace dimension every fifth game tick and
 * calls tryTravel when they stand in the fountain. ARRIVED is shared by tryTravel and the tick
 * handler and holds each player's last travel time. It is cleared when the server stops and
 * trimmed per player through forget, which the logout handler calls.
 */
package com.norvinor.mod.event;

import com.norvinor.mod.block.NorviNorPortalBlock;
import com.norvinor.mod.registry.ModItems;
import com.norvinor.mod.registry.ModSounds;
import com.norvinor.mod.worldgen.NorviNorFountain;
import com.norvinor.mod.worldgen.NorviNorPortal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * La Peace portals:
 * <ul>
 *   <li>Right-clicking a valid portal frame with a La Peace fills the frame.</li>
 *   <li>Standing inside the fountain in the La Peace dimension sends the player on through
 *       {@link NorviNorPortal#travel}.</li>
 * </ul>
 * Travel has a per-player cooldown.
 */
public final class PortalEvents {

    /**
     * At 20 ticks a second this is five seconds.
     */
    private static final int COOLDOWN_TICKS = 100;

    /**
     * Keyed by player UUID; the value is the level's game time when tryTravel last passed its
     * cooldown.
     */
    private static final Map<UUID, Long> ARRIVED = new HashMap<>();

    private PortalEvents() {}

    // ---- right-click a portal frame with a La Peace to light it ----

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getItemStack().m_150930_(ModItems.LA_PEACE.get())) return;
        // The gate is the block next to the clicked face. Clicking the top of (0,64,0) gives
        // (0,65,0).
        BlockPos gate = event.getPos().m_121945_(event.getFace());
        Direction.Axis frame = NorviNorPortal.frameAxis(event.getLevel(), gate);
        // A null axis means no valid frame, and the event is left untouched.
        if (frame == null) return;
        // Canceling with SUCCESS stops the click from being handled further once the frame is
        // filled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        ServerLevel level = player.m_284548_();
        NorviNorPortalBlock.fill(level, gate, frame);
        level.m_5594_(null, gate, ModSounds.TELEPORT.get(), SoundSource.BLOCKS, 1.0F, 0.8F);
        // The 80 particles are centered one block above the gate's base, with spreads of 0.6, 1.2
        // and 0.6 and speed 0.4.
        level.m_8767_(ParticleTypes.f_123760_, gate.m_123341_() + 0.5, gate.m_123342_() + 1.0,
                gate.m_123343_() + 0.5, 80, 0.6, 1.2, 0.6, 0.4);
        player.m_5661_(Component.m_237115_("message.norvinor.portal_open")
                .m_130940_(ChatFormatting.BLUE), true);
    }

    // ---- step into the fountain to travel on ----

    /** Sends the player through the La Peace portal, unless they travelled within the cooldown. */
    public static void tryTravel(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        Long last = ARRIVED.get(player.m_20148_());
        // With last at 1000, a now of 1099 gives 99 and returns, while 1100 passes.
        if (last != null && now - last < COOLDOWN_TICKS) return;
        // The time is stored before travel, so the cooldown starts even if travel does nothing.
        ARRIVED.put(player.m_20148_(), now);

        level.m_5594_(null, player.m_20183_(), ModSounds.TELEPORT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        NorviNorPortal.travel(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The player tick event fires in a START and an END phase, so filtering on END runs this
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_46472_() != NorviNorPortal.LA_PEACE) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // Polling uses the level's game time, so every player in the dimension is checked on the
        // same ticks.
        if (now % 5 != 0) return;
        Long last = ARRIVED.get(player.m_20148_());
        // This repeats tryTravel's cooldown test so the fountain lookup is skipped during the
        // cooldown.
        if (last != null && now - last < COOLDOWN_TICKS) return;
        if (NorviNorFountain.isInside(level, player.m_20183_())) {
            tryTravel(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clearing on stop drops times taken from this world's clock.
        ARRIVED.clear();
    }

    public static void forget(UUID id) {
        ARRIVED.remove(id);
    }
}
