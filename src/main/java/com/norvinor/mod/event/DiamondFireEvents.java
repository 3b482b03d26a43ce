package com.norvinor.mod.event;

import com.norvinor.mod.dialogue.Moments;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CAtmospherePacket;
import com.norvinor.mod.network.S2CScreenFxPacket;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.progression.Ending;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Tracks diamonds and lapis dropped into fire, lava or lit campfires.
 * Burning diamonds lowers corruption and, the first time, brings Speed as the Avenger;
 * burning lapis angers La Peace and can trigger the Chaos ending.
 */
public final class DiamondFireEvents {

    /** How many ticks Speed stays enraged at the player after a diamond burns. */
    private static final int ENCOUNTER_TICKS = 900;
    /** How much burned lapis triggers the Chaos ending. */
    private static final int LAPIS_FOR_CHAOS = 16;

    /**
     * Snapshot taken when the item joins; diamonds and lapis hold the stack's value at that
     * moment, not its current count.
     */
    private record Watched(ItemEntity item, int diamonds, int lapis) {}

    /**
     * Static and shared by every level; only touched from the server thread's join and tick
     * events, and emptied when the server stops.
     */
    private static final List<Watched> WATCHED = new ArrayList<>();

    private DiamondFireEvents() {}

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        int diamonds = diamondValue(itemEntity.m_32055_());
        int lapis = lapisValue(itemEntity.m_32055_());
        if (diamonds <= 0 && lapis <= 0) return;
        // Once more than 512 entries are held, a new diamond entry replaces the oldest entry with
        // no diamonds. A lapis-only item is not tracked, and neither is a diamond when every entry
        // already holds diamonds.
        if (WATCHED.size() > 512) {
            // When full, only diamonds are tracked, by dropping a non-diamond watcher.
            if (diamonds <= 0) return;
            int drop = -1;
            for (int i = 0; i < WATCHED.size(); i++) {
                if (WATCHED.get(i).diamonds() <= 0) { drop = i; break; }
            }
            if (drop < 0) return;
            WATCHED.remove(drop);
        }
        WATCHED.add(new Watched(itemEntity, diamonds, lapis));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || WATCHED.isEmpty()) return;
        // An explicit iterator so entries can be removed while walking the list.
        Iterator<Watched> it = WATCHED.iterator();
        while (it.hasNext()) {
            Watched w = it.next();
            ItemEntity item = w.item();
            // Removed items always leave the list; only a KILLED removal while burning is counted
            // as a burn.
            if (item.m_213877_()) {
                it.remove();
                // An item killed while in or on fire counts as burned.
                if (item.m_146911_() == Entity.RemovalReason.KILLED
                    && item.m_9236_() instanceof ServerLevel level
                    && (item.m_6060_() || item.m_20077_() || isBurning(level, item))) {
                    // The amount is the join-time value from the record, so later changes to the
                    // stack size are not reflected.
                    if (w.diamonds() > 0) onBurned(level, item, w.diamonds());
                    else onLapisBurned(level, item, w.lapis());
                }
                continue;
            }
            // Items no longer in a server level stop being watched.
            if (!(item.m_9236_() instanceof ServerLevel level)) { it.remove(); continue; }
            // Stops watching an item whose stack no longer holds diamonds or lapis.
            if (diamondValue(item.m_32055_()) <= 0 && lapisValue(item.m_32055_()) <= 0) { it.remove(); continue; }
            if (isBurning(level, item)) {
                it.remove();
                if (w.diamonds() > 0) onBurned(level, item, w.diamonds());
                else onLapisBurned(level, item, w.lapis());
            }
        }
    }

    /**
     * Also checks the block under the item, so an item resting on top of a fire source counts.
     */
    private static boolean isBurning(ServerLevel level, ItemEntity item) {
        if (item.m_6060_() || item.m_20077_()) return true;
        BlockPos pos = item.m_20183_();
        BlockState here = level.m_8055_(pos);
        BlockState below = level.m_8055_(pos.m_7495_());
        return isFire(here) || isFire(below);
    }

    private static boolean isFire(BlockState state) {
        return state.m_204336_(BlockTags.f_13076_) || state.m_60713_(Blocks.f_49991_) || CampfireBlock.m_51319_(state);
    }

    /** How much lapis an item counts as. */
    private static int lapisValue(ItemStack stack) {
        // The second item counts nine apiece, so a stack of 3 is worth 27.
        if (stack.m_150930_(Items.f_42534_)) return stack.m_41613_();
        if (stack.m_150930_(Items.f_41854_)) return stack.m_41613_() * 9;
        return 0;
    }

    private static int diamondValue(ItemStack stack) {
        if (stack.m_150930_(Items.f_42415_)) return stack.m_41613_();
        if (stack.m_150930_(Items.f_41959_)) return stack.m_41613_() * 9;
        return 0;
    }

    /**
     * Burning lapis raises corruption, angers nearby La Peace and can trigger the Chaos ending.
     */
    private static void onLapisBurned(ServerLevel level, ItemEntity item, int count) {
        if (count <= 0) return;
        BlockPos pos = item.m_20183_();
        // Removes the item so it cannot be counted a second time; the caller has already dropped
        // it from the list.
        if (!item.m_213877_()) item.m_146870_();
        WorldProgression wp = WorldProgression.get(level);
        // At most 4 is passed per burn, however large the stack. Corruption is not capped: a value
        // of 10 passes 4 and adds 60.
        wp.addLapisBurned(Math.min(4, count));
        wp.addCorruption(6 * count);

        // The predicate admits only ServerPlayer, so the cast holds. This is null when no player
        // is within 48 blocks.
        ServerPlayer nearest = (ServerPlayer)
            level.m_5788_(item.m_20185_(), item.m_20186_(), item.m_20189_(), 48.0,
                e -> e instanceof ServerPlayer);
        level.m_5594_(null, pos, ModSounds.VOICE_NORVINOR_ANGRY.get(),
            SoundSource.HOSTILE, 1.3F, 0.8F);
        level.m_8767_(ParticleTypes.f_123792_,
            pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 12, 0.5, 0.6, 0.5, 0.02);
        for (NorviNorEntity lp : level.m_45976_(
            NorviNorEntity.class, new AABB(pos).m_82400_(32.0))) {
            if (lp.isBoss()) continue;
            // The penalty is capped at three units: a value of 2 gives -1.0, and 5 or more gives
            // -1.5.
            lp.addHappiness(-0.5F * Math.min(3, count));
            lp.setFace(NorviNorFace.ANGRY);
            lp.setRedEyes(true);
            if (nearest != null) lp.m_7618_(EntityAnchorArgument.Anchor.EYES, nearest.m_146892_());
        }
        if (nearest != null) {
            ModNetwork.toPlayer(nearest, new S2CScreenFxPacket(S2CScreenFxPacket.RED_PULSE, 40, 0.9F));
            nearest.m_5661_(Component.m_237115_("message.norvinor.lapis_burned")
                .m_130940_(ChatFormatting.DARK_RED), false);
        }
        // Burning enough lapis triggers the Chaos ending.
        if (wp.lapisBurned() >= LAPIS_FOR_CHAOS
            && wp.ending() == Ending.NONE) {
            ProgressionManager.triggerEnding(
                level.m_7654_(), Ending.CHAOS);
        }
    }

    /**
     * No count check here, because both callers only pass a positive diamond value.
     */
    private static void onBurned(ServerLevel level, ItemEntity item, int count) {
        BlockPos pos = item.m_20183_();
        if (!item.m_213877_()) item.m_146870_();
        ServerPlayer nearest = (ServerPlayer)
            level.m_5788_(item.m_20185_(), item.m_20186_(), item.m_20189_(), 48.0, e -> e instanceof ServerPlayer);
        // Refresh the nearest player's atmosphere and flash the screen.
        if (nearest != null) {
            // Sent before corruption is lowered below, so the fraction is the value before this
            // burn.
            ModNetwork.toPlayer(nearest,
                new S2CAtmospherePacket(
                    WorldProgression.get(level).corruptionFraction(), false, 60));
            ModNetwork.toPlayer(nearest,
                new S2CScreenFxPacket(S2CScreenFxPacket.RED_PULSE, 40, 0.9F));
        }

        level.m_5594_(null, pos, ModSounds.DIAMOND_BURN.get(),
            SoundSource.AMBIENT, 1.2F, 1.0F);

        // Only the first burn in a world gets the dialogue and the Avenger.
        boolean firstBurnSpeaks = nearest != null
            && WorldProgression.get(level).markFirstBurnSpoken();
        if (firstBurnSpeaks) {
            Moments.kai(level, nearest, "thats_lapis_burn");
            Moments.speed(level, nearest, "wallahi");
        }

        // nearest may be null here.
        ProgressionManager.onDiamondBurned(level, nearest, count);
        // Burning diamonds lowers corruption.
        WorldProgression.get(level).addCorruption(-2 * count);
        // Nearby La Peace lose all happiness.
        AABB range = new AABB(pos).m_82400_(32.0);
        for (NorviNorEntity lp : level.m_45976_(
            NorviNorEntity.class, range)) {
            if (lp.isBoss()) continue;
            lp.setHappiness(0.0F);
        }
        // Nearby Speed hold a grudge.
        for (SpeedEntity speed : level.m_45976_(
            SpeedEntity.class, range)) {
            speed.holdGrudge();
        }
        // The Avenger arrives 50 ticks later.
        if (firstBurnSpeaks) {
            // Only reached when firstBurnSpeaks is true, so nearest is non-null inside the task.
            DelayedTasks.schedule(level.m_7654_(), 50,
                () -> spawnAvenger(level, pos, nearest));
        }
    }

    /**
     * Brings an existing Speed to the burn, or spawns a new one, and sets him on the player.
     */
    private static void spawnAvenger(ServerLevel level, BlockPos pos, ServerPlayer nearest) {
        BlockPos spawnAt = findSpawn(level, pos);
        SpeedEntity speed;
        SpeedEntity existing = CastControl.findSpeed(level.m_7654_(), level, nearest.m_20182_());
        if (existing != null) {
            // Counts as nearby only when he is in the same level and within 40 blocks of the
            // player.
            boolean nearby = existing.m_9236_() == level && existing.m_20270_(nearest) <= 40.0f;
            double dist = nearby ? 1000.0 : 0.0;
            // If he is far away he is brought in behind the player instead.
            BlockPos destination = nearby ? spawnAt : ChatEvents.behind(level, nearest, 10.0);
            speed = CastControl.fetchSpeed(existing, level, destination, dist);
        } else {
            speed = ModEntities.SPEED.get().m_20615_(level);
            // If creation fails, nothing spawns and no sound plays.
            if (speed == null) return;
            // The +0.5 centres him on the block.
            speed.m_7678_(spawnAt.m_123341_() + 0.5, spawnAt.m_123342_(), spawnAt.m_123343_() + 0.5, 0, 0);
            speed.m_6518_(level, level.m_6436_(spawnAt), MobSpawnType.EVENT, null, null);
            level.m_7967_(speed);
        }
        level.m_5594_(null, spawnAt, ModSounds.VOICE_DIAMOND.get(),
            SoundSource.HOSTILE, 1.4F, 1.0F);
        // Stays enraged at the player for 900 ticks.
        speed.enrage(nearest, ENCOUNTER_TICKS);
    }

    /**
     * Finds a standing spot with two air blocks above a solid floor near the burn.
     */
    private static BlockPos findSpawn(ServerLevel level, BlockPos pos) {
        // Try up to 16 random columns within 4 blocks of the burn.
        for (int attempt = 0; attempt < 16; attempt++) {
            // Each offset is nextInt(9) - 4, giving -4 to 4 on x and z.
            BlockPos.MutableBlockPos floor = pos.m_7918_(
                level.f_46441_.m_188503_(9) - 4, 0, level.f_46441_.m_188503_(9) - 4).m_122032_();
            // scan downward for a solid floor
            for (int dy = 0; dy < 6; dy++) {
                // Needs a non-air floor with air in the two blocks above it. The scan covers the
                // burn height and the 5 blocks below, so higher ground is never used.
                if (!level.m_8055_(floor).m_60795_()
                    && level.m_8055_(floor.m_7494_()).m_60795_()
                    && level.m_8055_(floor.m_6630_(2)).m_60795_()) {
                    // Returns the block above the floor, e.g. floor at y=63 gives y=64.
                    return floor.m_7494_().m_7949_();
                }
                floor.m_122184_(0, -1, 0);
            }
        }
        // Fallback: just above the burn spot.
        return pos.m_7494_();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The list is static, so it is emptied here to keep entities from a stopped server out of
        // the next one.
        WATCHED.clear();
    }
}
