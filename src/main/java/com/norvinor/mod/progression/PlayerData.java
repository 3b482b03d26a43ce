/*
 * Reads and writes a player's progression values as entries of one compound tag: flags, counters,
 * tick stamps and two saved block positions. Every getter goes through root, which makes sure the
 * compound exists. Every setter edits the compound that root returns and then passes it to store.
 * store puts it back under ROOT and re-puts the persisted tag, so the change lands in the player's
 * persistent data.
 */
package com.norvinor.mod.progression;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * All values sit in a "norvinor" compound under Player.PERSISTED_NBT_TAG in the player's persistent
 * data. Forge carries that tag over when the player is cloned.
 */
public final class PlayerData {
    private static final String ROOT = "norvinor";

    private PlayerData() {
    }

    /**
     * Puts a fresh compound under ROOT when none is there. It then writes persisted back under
     * PERSISTED_NBT_TAG, so that the new entry is held in the persistent data and not only in the
     * local variable.
     */
    private static CompoundTag root(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        if (!persisted.m_128441_(ROOT)) {
            persisted.m_128365_(ROOT, new CompoundTag());
        }
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return persisted.m_128469_(ROOT);
    }

    private static void store(Player player, CompoundTag tag) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128365_(ROOT, tag);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    public static boolean hasAcknowledgedGate(Player player) {
        return root(player).m_128471_("Gate");
    }

    public static boolean hasNotebook(Player player) {
        return root(player).m_128471_("Notebook");
    }

    public static int lapisConversions(Player player) {
        return root(player).m_128451_("LapisTurns");
    }

    /**
     * Reads the count, adds one, stores it and returns the new value, so the caller gets the total
     * including this conversion; for example, a stored 2 becomes and returns 3.
     */
    public static int addLapisConversion(Player player) {
        CompoundTag tag = root(player);
        int next = tag.m_128451_("LapisTurns") + 1;
        tag.m_128405_("LapisTurns", next);
        store(player, tag);
        return next;
    }

    public static boolean hasSeenSetup(Player player) {
        return root(player).m_128471_("Setup");
    }

    public static void setSeenSetup(Player player, boolean seen) {
        CompoundTag tag = root(player);
        tag.m_128379_("Setup", seen);
        store(player, tag);
    }

    public static void setHasNotebook(Player player, boolean value) {
        CompoundTag tag = root(player);
        tag.m_128379_("Notebook", value);
        store(player, tag);
    }

    public static void setAcknowledgedGate(Player player, boolean value) {
        CompoundTag tag = root(player);
        tag.m_128379_("Gate", value);
        store(player, tag);
    }

    public static int curseTicks(Player player) {
        return root(player).m_128451_("Curse");
    }

    public static void setCurseTicks(Player player, int ticks) {
        CompoundTag tag = root(player);
        // Negative tick counts are stored as 0.
        tag.m_128405_("Curse", Math.max(0, ticks));
        store(player, tag);
    }

    // The curse is at full strength after 12000 ticks.
    public static float curseFraction(Player player) {
        // For example, 3000 ticks gives 0.25, and 12000 or more gives 1.0. Values written through
        // setCurseTicks are never negative, so the result stays between 0 and 1.
        return Math.min(1.0F, curseTicks(player) / 12000.0F);
    }

    public static long lastEventTick(Player player) {
        return root(player).m_128454_("LastEvent");
    }

    public static void setLastEventTick(Player player, long tick) {
        CompoundTag tag = root(player);
        tag.m_128356_("LastEvent", tick);
        store(player, tag);
    }

    public static long lastJumpscareTick(Player player) {
        return root(player).m_128454_("LastScare");
    }

    public static void setLastJumpscareTick(Player player, long tick) {
        CompoundTag tag = root(player);
        tag.m_128356_("LastScare", tick);
        store(player, tag);
    }

    public static BlockPos portalReturn(Player player) {
        CompoundTag tag = root(player);
        // Only the presence of ReturnY decides whether a position is saved; without it the method
        // returns null, so callers must handle null.
        if (!tag.m_128441_("ReturnY")) return null;
        return new BlockPos(tag.m_128451_("ReturnX"), tag.m_128451_("ReturnY"), tag.m_128451_("ReturnZ"));
    }

    public static void setPortalReturn(Player player, BlockPos pos) {
        CompoundTag tag = root(player);
        // X, Y and Z are stored as three separate int entries. pos must not be null, because its
        // coordinates are read directly.
        tag.m_128405_("ReturnX", pos.m_123341_());
        tag.m_128405_("ReturnY", pos.m_123342_());
        tag.m_128405_("ReturnZ", pos.m_123343_());
        store(player, tag);
    }

    public static BlockPos home(Player player) {
        CompoundTag tag = root(player);
        // Same rule as portalReturn: a missing HomeY means no home is set, and null is returned.
        if (!tag.m_128441_("HomeY")) return null;
        return new BlockPos(tag.m_128451_("HomeX"), tag.m_128451_("HomeY"), tag.m_128451_("HomeZ"));
    }

    public static void setHome(Player player, BlockPos pos) {
        CompoundTag tag = root(player);
        // Writing HomeY here is what makes home return a position from now on.
        tag.m_128405_("HomeX", pos.m_123341_());
        tag.m_128405_("HomeY", pos.m_123342_());
        tag.m_128405_("HomeZ", pos.m_123343_());
        store(player, tag);
    }
}
