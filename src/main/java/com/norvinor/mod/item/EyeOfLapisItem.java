/*
 * Throws a vanilla EyeOfEnder toward the position LapisStronghold.locate gives for the current
 * server level, and only in NorviNorDimensions.HEAVEN. When f_46443_ is not set, the eye is
 * spawned at the player, a throw sound plays and the stack shrinks unless f_35937_ is set. The
 * thrower's client is then sent an S2CEyeThrowPacket carrying its x, z and a computed yaw, and a
 * use stat is awarded.
 */
package com.norvinor.mod.item;

import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CEyeThrowPacket;
import com.norvinor.mod.worldgen.NorviNorDimensions;
import com.norvinor.mod.worldgen.LapisStronghold;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Eye of Lapis. Thrown in the Heaven dimension, it flies like an ender
 * eye toward the lapis stronghold.
 */
public class EyeOfLapisItem extends Item {

    public EyeOfLapisItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);

        /* The eye only works in the Heaven dimension. */
        if (level.m_46472_() != NorviNorDimensions.HEAVEN) {
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("message.norvinor.eye_wrong_world")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            // In any other dimension the use fails and the stack is left unchanged; the message
            // only goes out where f_46443_ is false.
            return InteractionResultHolder.m_19100_(held);
        }

        // Inside HEAVEN, when f_46443_ is set the use reports success without spawning, so the eye
        // exists only on the other side.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(held);
        }

        /* Target the lapis stronghold in this dimension. */
        BlockPos goal = LapisStronghold.locate((ServerLevel) level);

        // The eye starts at the player's x and z with m_20188_ as its height, and is handed the
        // held stack before that stack is shrunk.
        EyeOfEnder eye = new EyeOfEnder(level, player.m_20185_(),
                player.m_20188_(), player.m_20189_());
        eye.m_36972_(held);
        eye.m_36967_(goal);
        level.m_7967_(eye);

        // The pitch falls between 0.4 / 1.2 ≈ 0.33 and 0.4 / 0.8 = 0.5; a random draw of 0.5 gives
        // 0.4 / (0.2 + 0.8) = 0.4.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11898_,
                SoundSource.NEUTRAL, 0.5F,
                0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));

        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }

        /* Send the thrower's client the yaw from the player toward the target. */
        float awayYaw = (float) Math.toDegrees(Math.atan2(
                -(goal.m_123341_() + 0.5 - player.m_20185_()),
                goal.m_123343_() + 0.5 - player.m_20189_()));
        if (player instanceof ServerPlayer sp) {
            ModNetwork.toPlayer(sp,
                    new S2CEyeThrowPacket(
                            player.m_20185_(), player.m_20189_(), awayYaw));
        }

        // The stat is recorded for every successful throw inside HEAVEN, including ones where
        // f_35937_ kept the stack whole.
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        return InteractionResultHolder.m_19090_(held);
    }
}
