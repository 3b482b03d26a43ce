/*
 * Releases a La Peace entity from a talisman used on a block, refusing while CastControl.findKai
 * reports one already present in the server level. The spawn cell is the one beside the clicked
 * face, and it must pass m_60795_. The entity comes from ModEntities.LA_PEACE and is positioned,
 * initialised as a SPAWN_EGG spawn, given any stored Happiness, added to the level and voiced.
 * Each step runs in that order before the stack is shrunk.
 */
package com.norvinor.mod.item;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.event.CastControl;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A talisman that holds La Peace.
 *
 * <p>Right-clicking it on a block releases her on the clicked face, restoring
 * the "Happiness" value stored in the talisman's NBT. The talisman is consumed
 * unless the player is in creative mode.</p>
 */
public class CarriedNorviNorItem extends Item {

    public CarriedNorviNorItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.norvinor.carried_la_peace.lore1")
                .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("item.norvinor.carried_la_peace.lore2")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // When f_46443_ is set this returns SUCCESS at once, so the checks, spawning and stack
        // change below run only when it is false.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // The target cell is the block next to the clicked one, offset toward the clicked face, so
        // the spirit appears in the space in front of that face.
        BlockPos spawnPos = context.m_8083_().m_121945_(context.m_43719_());
        // Fails without spawning or touching the stack unless the state at that cell passes
        // m_60795_.
        if (!level.m_8055_(spawnPos).m_60795_()) {
            return InteractionResult.FAIL;
        }

        /* Only one La Peace may be out at a time. */
        if (level instanceof ServerLevel serverLevel
                && CastControl
                .findKai(serverLevel.m_7654_(), serverLevel, null).entity() != null) {
            // The context may carry no player, so the message is sent only when one exists; the
            // use fails either way.
            if (context.m_43723_() != null) {
                context.m_43723_().m_5661_(
                        Component.m_237115_("message.norvinor.already_out")
                                .m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResult.FAIL;
        }

        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(level);
        // A null entity ends the use with FAIL before anything is placed, played or consumed.
        if (kai == null) {
            return InteractionResult.FAIL;
        }
        // The yaw is taken from the direction opposite to the context's m_8125_, so the spirit
        // faces back against it.
        float yaw = context.m_8125_().m_122424_().m_122435_();
        // Adding 0.5 to x and z centres the spirit in the cell, e.g. cell (4, 64, 9) gives (4.5,
        // 64.0, 9.5), with pitch 0.
        kai.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5, yaw, 0.0F);
        // Initialisation runs before the stored Happiness is applied below, so that value is
        // written last.
        kai.m_6518_((ServerLevel) level, level.m_6436_(spawnPos),
                MobSpawnType.SPAWN_EGG, null, null);

        // Restore the captured personality onto the freed spirit.
        ItemStack talisman = context.m_43722_();
        // Happiness is applied only when the stack has a tag that holds the key; otherwise the
        // entity keeps the value it was created with.
        if (talisman.m_41782_() && talisman.m_41783_().m_128441_("Happiness")) {
            kai.setHappiness(talisman.m_41783_().m_128457_("Happiness"));
        }

        // The entity joins the level only after position, initialisation and Happiness are all
        // set.
        level.m_7967_(kai);

        level.m_5594_(null, spawnPos, ModSounds.VOICE_NORVINOR.get(), SoundSource.HOSTILE, 1.0F, 1.0F);

        // A use with no player never shrinks the stack, and neither does one whose abilities flag
        // f_35937_ is set.
        if (context.m_43723_() != null && !context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // A stack holds at most one talisman, so each carries its own tag and one shrink of 1 uses
        // it up.
        return 1;
    }
}
