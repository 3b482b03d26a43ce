/*
 * Reacts when a player whose progression is unlocked mines a lapis block or picks up one of two
 * lapis items. Both paths record the find through ProgressionManager, and a block break also
 * grants the first-lapis advancement. After that, a break either hands off to the first-lapis
 * script or calls maybeReact, while a pickup calls maybeReact on 35% of pickups. maybeReact only
 * plays an occasional calm line in a peaceful world; otherwise it passes a corruption-boosted
 * chance gate before picking a loud shout or one of seven reactions.
 */
package com.norvinor.mod.event;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.dialogue.SpeedScripts;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CAtmospherePacket;
import com.norvinor.mod.network.S2CScreenFxPacket;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Watches lapis mining and lapis pickups.
 *
 * Finding lapis:
 *   - is recorded in the player's progression,
 *   - awards the first-lapis advancement when mined,
 *   - and may trigger a reaction from La Peace.
 */
public final class LapisEvents {

    private LapisEvents() {}

    private static void awardFirstLapis(ServerPlayer player) {
        // The lookup returns null when no advancement with this id is loaded, and nothing is
        // awarded then.
        Advancement adv = player.f_8924_.m_129889_().m_136041_(
                NorviNorMod.id("first_norvinor"));
        if (adv == null) return;
        AdvancementProgress prog = player.m_8960_().m_135996_(adv);
        // A completed advancement returns early; otherwise each criterion listed by the progress
        // object is granted in turn, so the advancement completes whatever its criteria are.
        if (prog.m_8193_()) return;
        for (String crit : prog.m_8219_()) {
            player.m_8960_().m_135988_(adv, crit);
        }
    }

    // ── Lapis blocks ───────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent ev) {
        if (!(ev.getPlayer() instanceof ServerPlayer player)) return;
        // The block check comes before the unlock check, so non-lapis breaks cost no progression
        // lookup.
        if (!isLapis(ev.getState())) return;
        if (!ProgressionManager.isUnlocked(player)) return;
        ProgressionManager.onLapisFound(player);
        awardFirstLapis(player);
        // When the first-lapis script fires, it replaces the usual reaction.
        if (SpeedScripts.firstLapisFires(player.m_284548_())) {
            SpeedScripts.firstLapis(player.m_284548_(), player);
            return;
        }
        maybeReact(player);
    }

    // ── Lapis items picked up ──────────────────────────────────────────────
    @SubscribeEvent
    public static void onPickup(EntityItemPickupEvent ev) {
        if (!(ev.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = ev.getItem().m_32055_();
        // Any stack that is neither of these two items returns before progression is touched.
        if (stack.m_41720_() != Items.f_42534_
                && stack.m_41720_() != Items.f_41854_) return;
        if (!ProgressionManager.isUnlocked(player)) return;
        ProgressionManager.onLapisFound(player);
        // Rolling below 0.35 means pickups react less often than breaks, which call maybeReact
        // every time.
        if (player.m_217043_().m_188501_() < 0.35F) maybeReact(player);
    }

    private static boolean isLapis(BlockState state) {
        // Any of these three block states counts as lapis.
        return state.m_60713_(Blocks.f_50059_)
                || state.m_60713_(Blocks.f_152472_)
                || state.m_60713_(Blocks.f_50060_);
    }

    /**
     * Random chance to start a horror beat when the player finds lapis in a world that is not
     * peaceful. In a peaceful world it may only play a calm voice line.
     */
    public static void maybeReact(ServerPlayer player) {
        WorldProgression wp = WorldProgression.get(player.m_284548_());
        if (wp.isPeaceful()) {
            if (player.m_217043_().m_188501_() < 0.25f) {
                player.m_6330_(ModSounds.VOICE_NORVINOR_CALM.get(), SoundSource.AMBIENT, 0.4f, 1.0f);
            }
            return;
        }
        float base = NorviNorConfig.C.lapisEventChance.get().floatValue();
        // Corruption raises the threshold: a configured base of 0.1 with a corruption fraction of
        // 0.5 gives 0.1 + 0.15 = 0.25, so a roll of 0.2 proceeds and 0.3 stops.
        float worldBoost = wp.corruptionFraction() * 0.3F;
        if (player.m_217043_().m_188501_() >= base + worldBoost) return;

        // Rare loud shout instead of a regular reaction.
        if (player.m_217043_().m_188501_() < NorviNorConfig.C.lapisLoudShoutChance.get()) {
            loudShout(player);
            return;
        }

        // The roll returns 0 to 6, so value 6 lands in default and each of the seven reactions has
        // equal odds.
        switch (player.m_217043_().m_188503_(7)) {
            case 0 -> player.m_6330_(ModSounds.VOICE_NORVINOR.get(), SoundSource.AMBIENT, 0.9f, 1.0f);
            case 1 -> player.m_6330_(ModSounds.VOICE_NORVINOR_DISTANT.get(), SoundSource.AMBIENT, 0.5f, 0.95f);
            case 2 -> SightingSpawner.spawnSighting(player);
            case 3 -> SightingSpawner.spawnFake(player);
            case 4 -> ModNetwork.toPlayer(player,
                    new S2CScreenFxPacket(S2CScreenFxPacket.EYES, 25, 0.6f));
            case 5 -> {
                // The atmosphere packet carries the current corruption fraction, so the effect
                // scales with world corruption.
                ModNetwork.toPlayer(player,
                        new S2CAtmospherePacket(wp.corruptionFraction(), false, 80));
                player.m_6330_(ModSounds.DRONE.get(), SoundSource.AMBIENT, 0.4f, 1.0f);
            }
            default -> player.m_6330_(ModSounds.WHISPER.get(), SoundSource.AMBIENT, 0.35f, 1.0f);
        }
    }

    private static void loudShout(ServerPlayer player) {
        // Plays on the MASTER category, unlike the AMBIENT sounds of the regular reactions.
        player.m_6330_(ModSounds.VOICE_NORVINOR_LOUD.get(), SoundSource.MASTER, 1.0f, 1.0f);
        ModNetwork.toPlayer(player, new S2CScreenFxPacket(S2CScreenFxPacket.RED_PULSE, 20, 0.5f));
    }
}
