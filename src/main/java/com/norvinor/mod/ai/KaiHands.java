/*
 * Decides what becomes of a stack a player hands to Kai, and answers questions about his pack.
 * receive() sorts the stack: the mod's own items are refused, diamonds and diamond blocks are
 * burned to advance progression and lower corruption, lapis is passed to LapisGiftEvents, and
 * anything else goes into the pack as far as it fits, with the player's stack shrunk by the amount
 * taken. returnAll() hands the pack's stacks back to a player through Gifts.give. The remaining
 * static helpers test stacks by block class or item and count, take from or describe pack contents
 * by predicate.
 */
package com.norvinor.mod.ai;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.event.LapisGiftEvents;
import com.norvinor.mod.progression.Gifts;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModSounds;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What happens to items a player hands to Kai: diamonds are burned, lapis goes
 * to LapisGiftEvents, and everything else goes into his pack as far as it fits.
 */
public final class KaiHands {

    /** How far a hand can reach. */
    public static final double REACH = 8.0;

    private KaiHands() {}

    /**
     * Returns how many items were taken from the player's stack and shrinks it by that amount;
     * each path that returns 0 leaves the stack as it was, including an empty stack or a level
     * that is not a server level.
     */
    public static int receive(NorviNorEntity kai, ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_() || !(kai.m_9236_() instanceof ServerLevel world)) {
            return 0;
        }

        // Never take LA PEACE's own items.
        if (isOurs(stack)) {
            return 0;
        }

        // Diamonds and diamond blocks (nine each) are burned: progression advances,
        // corruption drops and Kai gets a little happier.
        if (stack.m_150930_(Items.f_42415_) || stack.m_150930_(Items.f_41959_)) {
            // The return value counts the items handed over, but progression is given the number
            // burned: 3 diamond blocks return 3 and report 27 burned.
            int handed = stack.m_41613_();
            int burned = stack.m_150930_(Items.f_41959_) ? handed * 9 : handed;
            stack.m_41774_(handed);

            BlockPos pos = kai.m_20183_();
            world.m_8767_(ParticleTypes.f_123744_, kai.m_20185_(), kai.m_20186_() + 1.2, kai.m_20189_(),
                    30, 0.3, 0.3, 0.3, 0.02);
            world.m_5594_(null, pos, ModSounds.DIAMOND_BURN.get(),
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
            ProgressionManager.onDiamondBurned(world, player, burned);
            // Corruption falls by two per burned diamond and happiness rises by 0.05 each, capped
            // at 0.6; 27 burned lowers corruption by 54 and adds only the cap, since 27 × 0.05 =
            // 1.35.
            WorldProgression.get(world).addCorruption(-2 * burned);
            kai.addHappiness(Math.min(0.6F, burned * 0.05F));
            kai.m_6674_(InteractionHand.MAIN_HAND);
            NorviNorMod.LOG.info("Kai burned {} diamond(s) handed to him by {}.", burned,
                    player.m_36316_().getName());
            return handed;
        }

        // Lapis is not packed; the whole stack is passed to LapisGiftEvents.
        if (stack.m_150930_(Items.f_42534_) || stack.m_150930_(Items.f_41854_)) {
            int given = stack.m_41613_();
            // The whole stack is handed over before the player's stack is shrunk by its full
            // count, so the lapis handler is given the full amount.
            LapisGiftEvents.acceptLapis(world, kai, stack.m_41777_());
            stack.m_41774_(given);
            kai.m_6674_(InteractionHand.MAIN_HAND);
            return given;
        }

        // Anything else goes into his pack, as far as it fits.
        SimpleContainer pack = kai.pack();
        // The pack returns what it could not hold, and the handed count minus that leftover is
        // what went in; for example, 64 items offered to a pack with room for 40 leave 24, so 40
        // are taken from the player.
        int inserted = stack.m_41613_() - pack.m_19173_(stack.m_41777_()).m_41613_();
        // A full pack, or one that cannot take this item at all, gives 0 and the player's stack is
        // not touched.
        if (inserted <= 0) {
            return 0;
        }
        stack.m_41774_(inserted);
        world.m_5594_(null, kai.m_20183_(), SoundEvents.f_12019_,
                SoundSource.NEUTRAL, 0.6F, 1.0F);
        kai.m_6674_(InteractionHand.MAIN_HAND);
        return inserted;
    }

    /** Empties the pack into the given player's hands; returns the number of stacks. */
    public static int returnAll(NorviNorEntity kai, ServerPlayer player) {
        SimpleContainer pack = kai.pack();
        int returned = 0;
        // Each non-empty slot's stack is taken out whole and given to the player, so the result
        // counts stacks rather than items; the swing and sound play only when something came back.
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack stack = pack.m_8016_(i);
            if (!stack.m_41619_()) {
                Gifts.give(player, stack);
                returned++;
            }
        }
        if (returned > 0) {
            kai.m_6674_(InteractionHand.MAIN_HAND);
            kai.m_9236_().m_5594_(null, kai.m_20183_(), SoundEvents.f_12019_,
                    SoundSource.NEUTRAL, 0.6F, 0.8F);
        }
        return returned;
    }

    public static boolean isOurs(ItemStack stack) {
        // An item counts as ours when its registry key is in the mod's namespace; an item with no
        // registry key never counts.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && NorviNorMod.MOD_ID.equals(key.m_135827_());
    }

    /** Full solid blocks usable as building material. */
    public static boolean isBuildingBlock(ItemStack stack) {
        if (!(stack.m_41720_() instanceof BlockItem item)) {
            return false;
        }
        Block block = item.m_40614_();
        // Falling blocks, blocks with block entities and TNT are ruled out first; the final test
        // runs on the block's default state at the origin of an empty world, so it depends only on
        // the block and not on real neighbours.
        if (block instanceof FallingBlock || block instanceof EntityBlock
                || block instanceof TntBlock) {
            return false;
        }
        // Glass and bars are see-through; diamond blocks are not building material.
        if (isGlass(stack)) {
            return false;
        }
        if (stack.m_150930_(Items.f_41959_)) {
            return false;
        }
        BlockState state = block.m_49966_();
        return state.m_60838_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
    }

    public static boolean isGlass(ItemStack stack) {
        return stack.m_41720_() instanceof BlockItem item
                && (item.m_40614_() instanceof AbstractGlassBlock
                        || item.m_40614_() instanceof IronBarsBlock);
    }

    public static boolean isDoor(ItemStack stack) {
        return stack.m_41720_() instanceof BlockItem item
                && item.m_40614_() instanceof DoorBlock;
    }

    public static boolean isTorch(ItemStack stack) {
        return stack.m_150930_(Items.f_42000_)
                || stack.m_150930_(Items.f_42053_);
    }

    /**
     * Sums item counts rather than slots over every non-empty matching slot; slots holding 10 and
     * 5 matching items give 15.
     */
    public static int count(SimpleContainer pack, Predicate<ItemStack> any) {
        int total = 0;
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack s = pack.m_8020_(i);
            if (!s.m_41619_() && any.test(s)) {
                total += s.m_41613_();
            }
        }
        return total;
    }

    public static ItemStack takeOne(SimpleContainer pack, Predicate<ItemStack> any) {
        // Picks the matching slot with the largest stack, keeping the earliest slot on a tie
        // because only a strictly larger count replaces it, and takes one item from it; with no
        // match the shared empty stack is returned.
        int best = -1;
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack s = pack.m_8020_(i);
            if (!s.m_41619_() && any.test(s)) {
                if (best < 0 || s.m_41613_() > pack.m_8020_(best).m_41613_()) {
                    best = i;
                }
            }
        }
        if (best < 0) {
            return ItemStack.f_41583_;
        }
        return pack.m_7407_(best, 1);
    }

    /** Human-readable summary of the pack. */
    public static String describe(SimpleContainer pack) {
        // Counts are merged by lower-cased display name in the order first seen, so an item split
        // across slots appears once, as in "20 cobblestone, 3 oak door"; a pack with no items
        // gives "nothing".
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack s = pack.m_8020_(i);
            if (!s.m_41619_()) {
                counts.merge(s.m_41786_().getString().toLowerCase(Locale.ROOT),
                        s.m_41613_(), Integer::sum);
            }
        }
        return counts.entrySet().stream()
                .map(e -> e.getValue() + " " + e.getKey())
                .reduce((a, b) -> a + ", " + b)
                .orElse("nothing");
    }
}
