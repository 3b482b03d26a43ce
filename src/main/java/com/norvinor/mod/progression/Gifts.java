/*
 * Hands an item stack to a player and spawns whatever is left over as an item entity at the
 * player's position.
 */
package com.norvinor.mod.progression;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class Gifts {
    private Gifts() {
    }

    public static void give(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) return;
        // m_36054_ is called with remainder, and whatever remainder still holds afterwards decides
        // whether anything is dropped.
        ItemStack remainder = stack.m_41777_();
        player.m_150109_().m_36054_(remainder);
        if (remainder.m_41619_()) return;

        // The leftover is placed half a block above the player's position in the player's level,
        // then set up through m_32061_, m_266426_ and m_20256_ before m_7967_ adds it.
        ItemEntity item = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_(), remainder);
        item.m_32061_();
        item.m_266426_(player.m_20148_());
        item.m_20256_(Vec3.f_82478_);
        player.m_9236_().m_7967_(item);
    }
}
