package com.norvinor.mod.event;

import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CScreenFxPacket;
import com.norvinor.mod.network.S2CSpeakPacket;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.progression.PlayerData;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Diamond mining, the curse from carrying diamonds, and the whisper near
 * buried diamond ore.
 */
public final class DiamondEvents {

    /** Ticks between curse updates; also the curse gained per carried diamond. */
    private static final int CURSE_INTERVAL = 40;
    /** How often we check for nearby diamond ore to whisper about. */
    private static final int DETECTOR_INTERVAL = 100;
    /** How close diamond ore has to be to be heard. */
    private static final int DETECTOR_RADIUS = 12;
    /** After this many diamonds, the ore comes out as lapis instead. */
    private static final int LAPIS_AFTER = 16;

    private DiamondEvents() {}

    /* ---------- Breaking it ---------- */

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!isDiamondOre(event.getState())) return;
        if (!ProgressionManager.isUnlocked(player)) return;

        ServerLevel level = player.m_284548_();
        WorldProgression progress = WorldProgression.get(level);

        // This counts burned diamonds across the world, not per player. From the sixteenth on,
        // every diamond ore breaks as lapis.
        if (progress.diamondsBurned() >= LAPIS_AFTER) {
            turnToLapis(event, level, player);
            return;
        }

        player.m_6330_(ModSounds.VOICE_DIAMOND.get(), SoundSource.MASTER, 1f, 1f);

        // Counted before the scare roll, so a mined diamond always counts.
        ProgressionManager.onDiamondMined(player, 1);

        angerNearbyNorviNor(level, player);

        // Without a jumpscare, just flash the screen.
        if (player.m_217043_().m_188501_() >= NorviNorConfig.C.diamondJumpscareChance.get()) {
            ModNetwork.toPlayer(player, new S2CScreenFxPacket(S2CScreenFxPacket.EYES, 20, 0.7f));
            return;
        }

        DelayedTasks.schedule(level.m_7654_(), 25, () -> {
            // The player may have died or dropped out during the 25-tick delay.
            if (!player.m_6084_() || player.m_9232_()) return;

            // The first La Peace within 40 blocks is used.
            List<NorviNorEntity> here = level.m_45976_(NorviNorEntity.class,
                    player.m_20191_().m_82400_(40.0));

            if (!here.isEmpty()) {
                JumpscareSystem.behindPlayer(player, here.get(0));
            } else {
                // None nearby: spawn one behind the player.
                JumpscareSystem.spawnBehindAndScare(player);
            }
        });
    }

    /**
     * Cancels the break, removes the ore and drops lapis in its place. The
     * first conversions always end in a screen scare, later ones by chance.
     */
    private static void turnToLapis(BlockEvent.BreakEvent event, ServerLevel level,
                                    ServerPlayer player) {
        // Cancelling stops the normal break and its drops, so the block is removed here by hand.
        event.setCanceled(true);
        BlockPos at = event.getPos();
        level.m_7471_(at, false);

        // Gives 4 to 8 lapis.
        int lapis = 4 + player.m_217043_().m_188503_(5);
        ItemEntity drop = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5,
                new ItemStack(Items.f_42534_, lapis));
        drop.m_32060_();
        level.m_7967_(drop);

        ModNetwork.toPlayer(player, new S2CSpeakPacket("", true, false, "norvinor"));

        level.m_8767_(ParticleTypes.f_123748_,
                at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5, 12, 0.4, 0.4, 0.4, 0.02);

        player.m_5661_(Component.m_237115_("message.norvinor.only_lapis")
                .m_130940_(ChatFormatting.BLUE), true);

        int taken = PlayerData.addLapisConversion(player);
        // A conversion count of 2 or less always scares; later conversions roll against the same
        // chance used for diamonds.
        if (taken <= 2 || player.m_217043_().m_188501_()
                < NorviNorConfig.C.diamondJumpscareChance.get()) {
            DelayedTasks.schedule(level.m_7654_(), 25, () -> {
                if (player.m_6084_() && !player.m_9232_())
                    JumpscareSystem.screen(player, JumpscareSystem.VARIANT_FACE);
            });
        }
    }

    private static boolean isDiamondOre(BlockState state) {
        // Ore only.
        return state.m_60713_(Blocks.f_50089_) || state.m_60713_(Blocks.f_152474_);
    }

    /* ---------- The wake ---------- */

    /** Sets every nearby, not pacified La Peace on the player. */
    public static void angerNearbyNorviNor(ServerLevel level, ServerPlayer player) {
        for (NorviNorEntity kai : level.m_45976_(NorviNorEntity.class,
                player.m_20191_().m_82400_(64.0))) {
            // Bosses still get red eyes, the angry face and the player as target; only their mood
            // is kept.
            if (kai.isPacified()) continue;
            kai.setRedEyes(true);
            kai.setFace(NorviNorFace.ANGRY);
            if (!kai.isBoss()) kai.setMood(NorviNorMood.ANGRY);
            kai.m_6710_(player);
        }
    }

    /* ---------- The curse ---------- */

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Both phases fire each tick; keeping only END runs this once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!ProgressionManager.isUnlocked(player)) return;

        // Level time is shared, so all players update on the same ticks. Every 200 ticks both the
        // curse and the detector run.
        long time = player.m_9236_().m_46467_();

        if (time % CURSE_INTERVAL == 0) tickCurse(player);
        if (time % DETECTOR_INTERVAL == 0) tickDetector(player);
    }

    private static void tickCurse(ServerPlayer player) {
        WorldProgression world = WorldProgression.get(player.m_284548_());
        int carried = countDiamonds(player);
        int ticks = PlayerData.curseTicks(player);

        // Growth is capped at four diamonds' worth per update.
        if (carried > 0) {
            // Example: with 10 diamonds and 100 curse ticks, the result is 100 + 40 × 4 = 260. One
            // diamond adds 40.
            PlayerData.setCurseTicks(player, ticks + CURSE_INTERVAL * Math.min(4, carried));
        } else if (ticks > 0) {
            // The curse does not forget the instant the gems go. It thins.
            PlayerData.setCurseTicks(player, ticks - CURSE_INTERVAL * 2);
        }

        // Carrying still builds and drains the curse in peaceful worlds; only the effects stop.
        if (world.isPeaceful()) return;

        float heaviness = PlayerData.curseFraction(player);

        if (heaviness <= 0.05f) return;
        ProgressionManager.syncAtmosphere(player, world, 0);

        // A random effect, more likely the heavier the curse; the scare only
        // above 0.7.
        if (player.m_217043_().m_188501_() < heaviness * 0.08f) {
            switch (player.m_217043_().m_188503_(5)) {
                case 0 -> player.m_6330_(ModSounds.WHISPER.get(), SoundSource.AMBIENT, 0.2f + heaviness * 0.5f, 0.9f);
                case 1 -> player.m_6330_(ModSounds.FOOTSTEPS.get(), SoundSource.AMBIENT, 0.4f, 1.0f);
                case 2 -> SightingSpawner.spawnFake(player);
                case 3 -> ModNetwork.toPlayer(player, new S2CScreenFxPacket(S2CScreenFxPacket.STATIC, 15, heaviness * 0.5f));
                default -> { if (heaviness > 0.7f) JumpscareSystem.spawnBehindAndScare(player); }
            }
        }
    }

    /**
     * Below y 62, by chance, whispers to the player if diamond ore lies
     * within the detector radius.
     */
    private static void tickDetector(ServerPlayer player) {
        // Above y 62 nothing is checked, which also skips the wide block scan.
        if (player.m_20186_() > 62) return;
        if (player.m_217043_().m_188501_() >= NorviNorConfig.C.diamondWhisperChance.get()) return;
        if (WorldProgression.get(player.m_284548_()).isPeaceful()) return;

        ServerLevel level = player.m_284548_();
        BlockPos center = player.m_20183_();

        // A 25-block cube, so up to 15,625 block reads; the scan stops at the first ore found.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-DETECTOR_RADIUS, -DETECTOR_RADIUS, -DETECTOR_RADIUS),
                center.m_7918_(DETECTOR_RADIUS, DETECTOR_RADIUS, DETECTOR_RADIUS))) {
            if (isDiamondOre(level.m_8055_(pos))) {
                player.m_6330_(ModSounds.WHISPER_DIAMOND.get(), SoundSource.AMBIENT, 0.18f, 1f);
                return;
            }
        }
    }

    /** Diamonds in the main inventory, a diamond block counting as nine. */
    public static int countDiamonds(Player player) {
        int total = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // Example: two diamond blocks and three diamonds count as 21.
            if (stack.m_150930_(Items.f_42415_)) total += stack.m_41613_();
            else if (stack.m_150930_(Items.f_41959_)) total += stack.m_41613_() * 9;
        }
        return total;
    }
}
