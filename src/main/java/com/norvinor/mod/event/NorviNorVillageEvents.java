package com.norvinor.mod.event;

import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Horror-toned villagers.
 *
 * Villagers in a world that is not peaceful will:
 *  - fall silent and refuse to interact when the player is carrying diamonds,
 *  - speak cryptic lines instead of trading, more often as corruption grows,
 *  - rarely all turn and stare at the player together.
 */
public final class NorviNorVillageEvents {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private NorviNorVillageEvents() {}

    /** Cryptic lines shared across all villagers — drawn from the language files. */
    private static final String[] VILLAGER_LINES = {
            "village.norvinor.1",
            "village.norvinor.2",
            "village.norvinor.3",
            "village.norvinor.4",
            "village.norvinor.5",
            "village.norvinor.6",
            "village.norvinor.7",
            "village.norvinor.8",
    };

    /** Likelihood that a villager interaction triggers one of the cryptic lines. */
    private static final float SPEAK_CHANCE = 0.3F;

    /** Chance per villager interaction to make every villager in range turn and stare. */
    private static final float TURN_CHANCE = 0.04F;

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract ev) {
        if (ev.getLevel().f_46443_) return;
        if (!(ev.getEntity() instanceof ServerPlayer player)) return;
        if (!(ev.getTarget() instanceof Villager villager)) return;
        // Players who have not unlocked progression always get normal villager behaviour.
        if (!ProgressionManager.isUnlocked(player)) return;

        WorldProgression wp = WorldProgression.get(player.m_284548_());
        if (wp.isPeaceful()) return;

        // ── Villagers fall silent when the player is carrying diamonds ──────
        int diamonds = DiamondEvents.countDiamonds(player);
        // Carrying even one diamond gives an even chance of a refusal. The return skips the speech
        // and stare rolls for this interaction.
        if (diamonds > 0 && player.m_217043_().m_188501_() < 0.5F) {
            ev.setCanceled(true);
            ev.setCancellationResult(InteractionResult.FAIL);
            villager.m_7618_(EntityAnchorArgument.Anchor.EYES,
                    player.m_146892_());
            player.m_5661_(
                    Component.m_237115_("village.norvinor.silent")
                            .m_130944_(ChatFormatting.DARK_GRAY,
                                       ChatFormatting.ITALIC),
                    true);
            return;
        }

        // ── Corruption-scaled chance of a cryptic line instead of trading ──
        float threshold = SPEAK_CHANCE * (0.5F + wp.corruptionFraction());
        if (player.m_217043_().m_188501_() < threshold) {
            ev.setCanceled(true);
            // The line replaces the trade, but there is no return, so the stare roll below can
            // still fire on the same click.
            ev.setCancellationResult(InteractionResult.CONSUME);

            // Each random call draws again, so the line choice is independent of the speech roll.
            String key = VILLAGER_LINES[player.m_217043_().m_188503_(VILLAGER_LINES.length)];
            player.m_213846_(Component.m_237110_(
                    "chat.norvinor.speaker",
                    villager.m_5446_(),
                    Component.m_237115_(key))
                    .m_130940_(ChatFormatting.GRAY));
            villager.m_7618_(EntityAnchorArgument.Anchor.EYES,
                    player.m_146892_());
        }

        // ── Random rare effect: all villagers turn and stare ────────────────
        if (player.m_217043_().m_188501_() < TURN_CHANCE) {
            turnAll(player);
        }
    }

    private static void turnAll(ServerPlayer player) {
        List<Villager> nearby = player.m_284548_().m_45976_(
                Villager.class, player.m_20191_().m_82400_(24));
        // A lone villager never triggers the group stare or the drone sound.
        if (nearby.size() < 2) return;
        for (Villager v : nearby) {
            v.m_7618_(EntityAnchorArgument.Anchor.EYES,
                    player.m_146892_());
            // Applied to each villager after it is turned to look at the player.
            v.m_21573_().m_26573_();
        }
        player.m_6330_(ModSounds.DRONE.get(), SoundSource.AMBIENT, 0.5F, 0.9F);
    }
}
