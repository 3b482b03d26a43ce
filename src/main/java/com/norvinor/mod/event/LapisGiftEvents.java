package com.norvinor.mod.event;

import com.norvinor.mod.dialogue.SpeedScripts;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Watches for a dropped diamond / lapis thrown by a player and offers it to the right entity.
 *
 * Possible recipients:
 *  1. A nearby {@link SpeedEntity} spots a dropped diamond; the item stays in the world.
 *  2. The closest calm {@link SpeedEntity} receives dropped lapis through its script, unless a
 *     {@link NorviNorEntity} is nearer.
 *  3. A nearby {@link NorviNorEntity} accepts lapis gladly and is angered by diamonds, which
 *     also adds corruption to the world.
 *
 * Strategy: we listen for {@link EntityJoinLevelEvent} for items, and on a slow tick we offer
 * each watched item to the entities around it.
 */
public final class LapisGiftEvents {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private LapisGiftEvents() {}

    // ── Happiness values ─────────────────────────────────────────────────────
    private static final float LAPIS_VALUE = 0.10F;
    private static final float LAPIS_BLOCK_VALUE = 0.35F;
    /**
     * Scaled by stack size below. For example, a stack of 3 diamonds gives −1.35 happiness and 12
     * corruption.
     */
    private static final float DIAMOND_PENALTY = -0.45F;

    /** Watched items spawned in the world. Checked every 10 server ticks. */
    private static final List<ItemEntity> WATCHED = new ArrayList<>();

    /** Range around a dropped gift in which La Peace can receive it. */
    private static final double PICKUP_RANGE = 4.0D;

    @SubscribeEvent
    public static void onItemDropped(EntityJoinLevelEvent ev) {
        if (ev.getLevel().f_46443_) return;
        if (!(ev.getEntity() instanceof ItemEntity item)) return;
        ItemStack stack = item.m_32055_();
        if (!isGift(stack)) return;
        // New gifts are not watched once the list is full; they stay in the world untouched.
        if (WATCHED.size() > 256) return; // cap memory use
        WATCHED.add(item);
    }

    private static boolean isGift(ItemStack stack) {
        return stack.m_150930_(Items.f_42534_)
                || stack.m_150930_(Items.f_41854_)
                || stack.m_150930_(Items.f_42415_)
                || stack.m_150930_(Items.f_41959_);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        if (WATCHED.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Offers are made only when m_129921_ is a multiple of 10.
        if (server.m_129921_() % 10 != 0) return; // throttled

        Iterator<ItemEntity> it = WATCHED.iterator();
        while (it.hasNext()) {
            ItemEntity item = it.next();
            // Entries are dropped from the list here or after a successful offer, and never
            // elsewhere.
            if (item.m_213877_() || !(item.m_9236_() instanceof ServerLevel level)) { it.remove(); continue; }
            // Young items stay in the list and are checked again on a later pass.
            if (item.f_19797_ < 20) continue;            // ignore the throw moment
            // When offer returns false, the item stays watched and is offered again every 10
            // ticks.
            if (offer(level, item)) it.remove();
        }
    }

    private static boolean offer(ServerLevel level, ItemEntity item) {
        // Items whose m_19749_ is not a ServerPlayer are never offered, but they stay watched.
        if (!(item.m_19749_() instanceof ServerPlayer)) return false;
        ItemStack stack = item.m_32055_();
        // Anything that is not one of the two lapis items is treated as a diamond.
        boolean diamond = !stack.m_150930_(Items.f_42534_)
                       && !stack.m_150930_(Items.f_41854_);

        // ── 1) A nearby Speed spots the diamond ───────────────────────────────
        if (diamond) {
            List<SpeedEntity> speeds = level.m_45976_(
                    SpeedEntity.class, item.m_20191_().m_82400_(8));
            if (!speeds.isEmpty()) {
                SpeedEntity s = speeds.get(0);
                // Speed is searched within 8, which is twice the La Peace range, so a nearby Speed
                // takes a diamond before any La Peace sees it.
                s.onDiamondSpotted(item);
                // Because the item stays, the same Speed is notified again on each pass while it
                // remains nearby.
                return false; // leave the item in the world.
            }
        }

        List<NorviNorEntity> nearby = level.m_45976_(
                NorviNorEntity.class, item.m_20191_().m_82400_(4));

        // ── 2) The closest calm Speed receives lapis ──────────────────────────
        // If a La Peace sits even nearer, she wins.
        if (!diamond) {
            SpeedEntity candidateSpeed = level.m_45976_(
                    SpeedEntity.class, item.m_20191_().m_82400_(4)).stream()
                    .filter(s -> !s.isEnraged() && s.m_5448_() == null)
                    .min((a, b) -> Double.compare(a.m_20280_(item), b.m_20280_(item)))
                    .orElse(null);

            // On an exact tie, Speed wins; La Peace wins only when she is strictly closer by
            // m_20280_.
            boolean speedWins = candidateSpeed != null
                    && (nearby.isEmpty() || nearby.stream().noneMatch(
                    other -> other.m_20280_(item) < candidateSpeed.m_20280_(item)));

            if (speedWins) {
                ServerPlayer thrower = item.m_19749_() instanceof ServerPlayer p ? p : null;
                if (thrower != null) {
                    SpeedScripts.lapisGiven(
                            level, candidateSpeed, thrower, stack.m_41777_());
                    // After the script runs, the item is removed and also dropped from the watch
                    // list.
                    item.m_146870_();
                    return true;
                }
            }
        }

        // ── 3) No La Peace available: leave the item in world ────────────────
        if (nearby.isEmpty()) return false;
        // The first entry of the list is used, not the closest.
        NorviNorEntity kai = nearby.get(0);

        int n = stack.m_41613_();
        if (diamond) {
            // ── Diamonds: worst move you can make ────────────────────────────
            kai.addHappiness(DIAMOND_PENALTY * n);
            kai.setFace(NorviNorFace.ANGRY);
            kai.setRedEyes(true);
            level.m_5594_(null, kai.m_20183_(),
                    ModSounds.VOICE_NORVINOR_ANGRY.get(), SoundSource.HOSTILE,
                    1.2f, 0.85f);
            // Particles around La Peace
            level.m_8767_(ParticleTypes.f_123792_,
                    kai.m_20185_(), kai.m_20186_() + 1.4, kai.m_20189_(), 10, 0.5, 0.6, 0.5, 0.02);
            announce(level, kai, "message.norvinor.gift_diamond",
                    ChatFormatting.DARK_RED);
            WorldProgression wp = WorldProgression.get(level);
            // Each diamond adds 4 corruption, in addition to the happiness penalty above.
            wp.addCorruption(4 * n);
        } else {
            acceptLapis(level, kai, stack);
        }

        item.m_146870_();
        return true;
    }

    /** Public so other systems can also acknowledge a lapis gift. */
    public static void acceptLapis(ServerLevel level, NorviNorEntity kai, ItemStack stack) {
        int n = stack.m_41613_();
        // The per-item gain is chosen by type. For example, 5 lapis give 0.5 and 2 lapis blocks
        // give 0.7.
        float gain = stack.m_150930_(Items.f_41854_) ? LAPIS_BLOCK_VALUE : LAPIS_VALUE;
        kai.addHappiness(gain * n);
        kai.setFace(NorviNorFace.CALM);
        kai.setRedEyes(false);
        level.m_5594_(null, kai.m_20183_(), ModSounds.VOICE_NORVINOR.get(),
                SoundSource.NEUTRAL, 0.9f, 1.1f);
        level.m_8767_(ParticleTypes.f_123748_,
                kai.m_20185_(), kai.m_20186_() + 1.4, kai.m_20189_(), 14, 0.5, 0.6, 0.5, 0.02);

        announce(level, kai, "message.norvinor.gift_lapis",
                ChatFormatting.BLUE);
        // A lapis block counts as nine lapis.
        WorldProgression wp = WorldProgression.get(level);
        // Example: 2 blocks record 18 lapis offered.
        wp.addLapisOffered(stack.m_150930_(Items.f_41854_) ? n * 9 : n);
    }

    private static void announce(ServerLevel level, NorviNorEntity kai, String key,
                                 ChatFormatting fmt) {
        // Only players within 24 of La Peace get the message, not the whole level.
        List<ServerPlayer> players = level.m_45976_(
                ServerPlayer.class, kai.m_20191_().m_82400_(24));
        for (ServerPlayer p : players) {
            p.m_5661_(Component.m_237115_(key).m_130940_(fmt), true);
        }
    }

    /** Clears the watched items when the server stops. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent ev) {
        // The list is static, so without this the entries would outlive the server that created
        // them.
        WATCHED.clear();
    }
}
