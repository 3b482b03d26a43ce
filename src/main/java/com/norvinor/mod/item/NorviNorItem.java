/*
 * Responds to use only when f_46443_ is false and the player is a ServerPlayer, reading
 * WorldProgression for the level. It plays a calm voice line and then picks the action-bar message
 * from the stage. At DIAMOND_RULE_KNOWN or later the message is built from
 * diamondsRemainingForPeace; before that it is a hint. Cooldown is applied only on this path.
 */
package com.norvinor.mod.item;

import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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

/**
 * The core La Peace item.
 *
 * <p>Right-click plays a calm voice line and, once the diamond rule is known,
 * shows how many diamonds remain before peace; before that it shows a hint.
 * Using it puts the item on a 40-tick cooldown.</p>
 */
public class NorviNorItem extends Item {

    public NorviNorItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_("item.norvinor.la_peace").m_130940_(ChatFormatting.BLUE);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(
                Component.m_237115_("item.norvinor.la_peace.lore1")
                        .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        tooltip.add(
                Component.m_237115_("item.norvinor.la_peace.lore2")
                        .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The early return skips the sound, message and cooldown, so those happen only when
        // f_46443_ is false for a ServerPlayer.
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // Progression is fetched per use, so the message reflects the stage and count at the
        // moment of the click.
        WorldProgression wp = WorldProgression.get((ServerLevel) level);

        level.m_5594_(null, player.m_20183_(), ModSounds.VOICE_NORVINOR_CALM.get(),
                SoundSource.PLAYERS, 0.7F, 1.0F);

        // atLeast means every stage from DIAMOND_RULE_KNOWN on shows the count branch.
        if (wp.stage().atLeast(Stage.DIAMOND_RULE_KNOWN)) {
            // How many more diamonds remain before peace.
            int remaining = wp.diamondsRemainingForPeace();
            // A remaining value of 3 shows diamonds_left with 3 as its argument, while 0 or any
            // negative value shows diamonds_none instead.
            sp.m_5661_(remaining > 0
                    ? Component.m_237110_("message.norvinor.diamonds_left", remaining)
                            .m_130940_(ChatFormatting.DARK_AQUA)
                    : Component.m_237115_("message.norvinor.diamonds_none")
                            .m_130940_(ChatFormatting.AQUA), true);
        } else {
            sp.m_5661_(Component.m_237115_("item.norvinor.la_peace.use")
                    .m_130940_(ChatFormatting.BLUE), true);
        }
        // The cooldown is set on the server path only, after the message, and lasts 40 ticks
        // whichever branch ran.
        player.m_36335_().m_41524_(this, 40);
        return InteractionResultHolder.m_19090_(stack);
    }
}
