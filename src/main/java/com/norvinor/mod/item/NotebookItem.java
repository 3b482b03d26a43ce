/*
 * Opening the journal sends the player's client an S2COpenNotebookPacket holding the stage
 * ordinal, diamonds mined, diamonds remaining, an optional shrine position, a has-position flag
 * and the boss state. The shrine position comes from LocationFinder.findOrChoose, which picks and
 * builds the shrine on first call, stores it in WorldProgression, and calls
 * ProgressionManager.onCoordsGiven on each call.
 */
package com.norvinor.mod.item;

import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2COpenNotebookPacket;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The La Peace journal. Using it opens the journal screen with the current progression; from
 * {@link Stage#GUIDANCE_AVAILABLE} on it also includes the coordinates of the Lapis Shrine. */
public class NotebookItem extends Item {

    public NotebookItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.norvinor.notebook.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Packet, sound and any shrine choice happen only when f_46443_ is false and the player is
        // a ServerPlayer.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            WorldProgression wp = WorldProgression.get((ServerLevel) level);

            BlockPos pos = null;
            // Before GUIDANCE_AVAILABLE no shrine is chosen or built, so earlier stages never
            // trigger structure generation or onCoordsGiven.
            if (wp.stage().atLeast(Stage.GUIDANCE_AVAILABLE)) {
                pos = LocationFinder.findOrChoose(sp, wp);
            }

            // Without a position, x, y and z are all sent as 0, and the boolean false separates
            // that case from a real shrine at the origin.
            ModNetwork.toPlayer(sp, new S2COpenNotebookPacket(
                    wp.stage().ordinal(),
                    wp.diamondsMined(),
                    wp.diamondsRemainingForPeace(),
                    pos == null ? 0 : pos.m_123341_(),
                    pos == null ? 0 : pos.m_123342_(),
                    pos == null ? 0 : pos.m_123343_(),
                    pos != null,
                    wp.bossDefeated()));

            level.m_5594_(null, player.m_20183_(), ModSounds.WHISPER.get(),
                    SoundSource.PLAYERS, 0.4F, 1.2F);
            return InteractionResultHolder.m_19090_(stack);
        }
        // Every other case, including f_46443_ being set, reports success without sending
        // anything.
        return InteractionResultHolder.m_19090_(stack);
    }
}
