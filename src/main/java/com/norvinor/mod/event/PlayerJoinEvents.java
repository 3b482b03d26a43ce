package com.norvinor.mod.event;

import com.norvinor.mod.ai.KaiOrders;
import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.dialogue.Temper;
import com.norvinor.mod.dialogue.VoiceLines;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Drives the progression lifecycle: hands each player to progression on login, clears their
 * per-player state on logout, and re-syncs the atmosphere after respawn or a dimension change.
 * Also rolls rare jumpscares when containers or doors are opened.
 */
public final class PlayerJoinEvents {

    private PlayerJoinEvents() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ProgressionManager.onPlayerLogin(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Every per-player store is cleared by UUID. Any new per-player state needs its forget
        // call added here, or its entries outlive the logout.
        UUID id = event.getEntity().m_20148_();
        VoiceLines.forget(id);
        NorviNorBrain.forget(id);
        Temper.forget(id);
        SpeedMoods.forget(id);
        AmbientTalk.forget(id);
        LapisWorldTravel.forget(id);
        ChatEvents.forget(id);
        KaiOrders.forget(id);
        CrossTalk.forget(id);
        PortalEvents.forget(id);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ProgressionManager.syncAtmosphere(player, WorldProgression.get(player.m_284548_()), 0);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ProgressionManager.syncAtmosphere(player, WorldProgression.get(player.m_284548_()), 0);
        }
    }

    /** Base jumpscare chances when opening containers or doors once progression is unlocked. */
    private static final float CHEST_SCARE_CHANCE = 0.02F;
    /**
     * A door scares less often than a container.
     */
    private static final float DOOR_SCARE_CHANCE = 0.012F;

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ProgressionManager.isUnlocked(player)) return;
        var state = event.getLevel().m_8055_(event.getPos());
        float chance;
        int variant;
        // Containers are checked first, so a block that matches both rules is treated as a
        // container. Containers use the chest variant and doors the door variant.
        if (isContainer(state)) {
            chance = CHEST_SCARE_CHANCE;
            variant = JumpscareSystem.VARIANT_CHEST;
        } else if (isDoor(state)) {
            chance = DOOR_SCARE_CHANCE;
            variant = JumpscareSystem.VARIANT_DOOR;
        } else {
            return;
        }
        // The chance grows with the world's corruption.
        float corr = WorldProgression.get(player.m_284548_()).corruptionFraction();
        // A draw at or above the scaled chance means no scare. With corr at 0.5, a chest scares at
        // 0.02 * 2.5 = 5% and a door at 0.012 * 2.5 = 3%.
        if (player.m_217043_().m_188501_() >= chance * (1.0F + corr * 3.0F)) return;
        JumpscareSystem.screen(player, variant);
        player.m_6330_(ModSounds.VOICE_NORVINOR.get(), SoundSource.HOSTILE, 0.9F, 0.85F);
    }

    private static boolean isContainer(BlockState s) {
        return s.m_60713_(Blocks.f_50087_)
                || s.m_60713_(Blocks.f_50325_)
                || s.m_60713_(Blocks.f_50618_)
                || s.m_60713_(Blocks.f_50265_);
    }

    private static boolean isDoor(BlockState s) {
        return s.m_204336_(BlockTags.f_13103_) || s.m_204336_(BlockTags.f_13036_);
    }
}
