/*
 * Carries out a house build queued on the entity. A Job holds a HouseBlueprint's steps in a deque
 * along with travel, pacing and retry counters. tick first walks toward the plan's stand point,
 * then works one step every five ticks. While a living entity occupies a cell, that step goes back
 * to the end of the queue; otherwise place takes the matching item from the entity's pack and sets
 * the block. finish clears the job when the queue empties or a needed block runs out, and reports
 * the result to the owner if that player is in the same level.
 */
package com.norvinor.mod.entity.ai;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.ai.KaiHands;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CSpeakPacket;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NorviNorBuildGoal extends Goal {

    /** Travel budget — if he hasn't reached the plot by then, he starts building from where he stands. */
    private static final int TRAVEL_TICKS = 20 * 20;
    /**
     * Steps are spaced this many ticks apart.
     */
    private static final int PLACE_EVERY = 5;

    private final NorviNorEntity kai;

    public NorviNorBuildGoal(NorviNorEntity kai) {
        this.kai = kai;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * canContinueToUse is not overridden, so the default re-check of this condition ends the goal
     * once finish clears the job.
     */
    @Override
    public boolean m_8036_() {
        return kai.buildJob() != null && kai.canTakeOrders();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8041_() {
        kai.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        Job job = kai.buildJob();
        if (job == null) return;
        HouseBlueprint plan = job.plan;
        Vec3 plot = Vec3.m_82539_(plan.stand());

        // Walking stops within 2 blocks (4 squared) of the stand point, and travel only counts
        // ticks spent farther away.
        if (job.travel < TRAVEL_TICKS && kai.m_20238_(plot) > 4.0D) {
            job.travel++;
            // A path is requested again on ticks 1, 21, 41 and so on, or as soon as the navigator
            // is done.
            if (job.travel % 20 == 1 || kai.m_21573_().m_26571_()) {
                kai.m_21573_().m_26519_(plot.f_82479_, plot.f_82480_, plot.f_82481_, 1.0D);
            }
            return;
        }
        kai.m_21573_().m_26573_();

        // A new job starts with cooldown 0, which the pre-decrement turns into -1, so the first
        // step runs at once. After the reset to 5, each following step waits 5 ticks.
        if (--job.cooldown > 0) return;
        job.cooldown = PLACE_EVERY;

        // Steps leave the queue in plan order: clearing first, then foundation, walls, roof and
        // torch.
        HouseBlueprint.Step step = job.queue.poll();
        if (step == null) {
            finish(job, true);
            return;
        }
        Vec3 spot = Vec3.m_82512_(step.pos());
        kai.m_21563_().m_24950_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 60F, 60F);
        // The retry count is shared by the whole job. After 40 re-queues in total, a blocked step
        // is dropped, and the build goes on without it.
        if (occupied(kai.m_9236_(), step.pos(), step.role())) {
            // Somebody is standing there — retry later, don't brick them in.
            if (job.blockedRetries++ < 40) job.queue.addLast(step);
            return;
        }
        // A false result comes only from a missing building block, and it ends the job as
        // incomplete.
        if (!place(kai.m_9236_(), kai.pack(), step, plan)) {
            finish(job, false);
            return;
        }
        kai.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * Whether a living entity stands in the spot, so a placed block would wall it in.
     * Clearing and torches never count as occupied.
     */
    private static boolean occupied(Level level, BlockPos pos, HouseBlueprint.Role role) {
        if (role == HouseBlueprint.Role.CLEAR || role == HouseBlueprint.Role.TORCH) return false;
        // For a door the box grows one block up and one down, so an entity in the upper door cell
        // also counts.
        AABB box = new AABB(pos).m_82377_(0.0D, role == HouseBlueprint.Role.DOOR ? 1.0D : 0.0D, 0.0D);
        return !level.m_6249_(null, box, e -> e instanceof LivingEntity).isEmpty();
    }

    /**
     * Returns false only when a foundation, wall, roof or window step finds no usable block; every
     * other outcome counts as done. The BlockItem casts rely on the KaiHands predicates matching
     * block items only.
     */
    private static boolean place(Level level, SimpleContainer pack, HouseBlueprint.Step step, HouseBlueprint plan) {
        BlockPos pos = step.pos();
        BlockState there = level.m_8055_(pos);
        return switch (step.role()) {
            case CLEAR -> {
                if (!there.m_60795_() && there.m_247087_()) level.m_46961_(pos, false);
                yield true;
            }
            case FOUNDATION, WALL, ROOF -> {
                // A non-replaceable block already in the cell stands in for the planned block and
                // costs nothing.
                if (!there.m_60795_() && !there.m_247087_()) yield true;
                ItemStack stack = KaiHands.takeOne(pack, KaiHands::isBuildingBlock);
                if (stack.m_41619_()) yield false;
                yield set(level, pos, ((BlockItem) stack.m_41720_()).m_40614_().m_49966_());
            }
            case WINDOW -> {
                if (!there.m_60795_() && !there.m_247087_()) yield true;
                ItemStack glass = KaiHands.takeOne(pack, KaiHands::isGlass);
                // Without glass, a window falls back to an ordinary building block.
                if (glass.m_41619_()) glass = KaiHands.takeOne(pack, KaiHands::isBuildingBlock);
                if (glass.m_41619_()) yield false;
                yield set(level, pos, ((BlockItem) glass.m_41720_()).m_40614_().m_49966_());
            }
            case DOOR -> {
                ItemStack stack = KaiHands.takeOne(pack, KaiHands::isDoor);
                if (stack.m_41619_()) yield true; // no door in the pack — the doorway stays open
                // The door takes the plan's facing. Both halves are set with flag 3, and the upper
                // half is the lower state with only the half property changed.
                BlockState bottom = ((BlockItem) stack.m_41720_()).m_40614_().m_49966_()
                        .m_61124_(DoorBlock.f_52726_, plan.facing())
                        .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
                level.m_7731_(pos, bottom, 3);
                level.m_7731_(pos.m_7494_(), bottom.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
                sound(level, pos, bottom);
                yield true;
            }
            case TORCH -> {
                ItemStack stack = KaiHands.takeOne(pack, KaiHands::isTorch);
                if (stack.m_41619_()) yield true;
                // The item test picks which of two torch blocks to use. The block is set only if
                // it can stay at that position, and the step succeeds either way.
                BlockState torch = stack.m_150930_(Items.f_42053_)
                        ? Blocks.f_50139_.m_49966_() : Blocks.f_50081_.m_49966_();
                if (torch.m_60710_(level, pos)) set(level, pos, torch);
                else pack.m_19173_(stack); // nothing to hold it there: the torch goes back in the pack
                yield true;
            }
        };
    }

    private static boolean set(Level level, BlockPos pos, BlockState state) {
        // Placed leaves would decay into drops within seconds — keep the wall standing.
        if (state.m_61138_(LeavesBlock.f_54419_)) {
            state = state.m_61124_(LeavesBlock.f_54419_, true);
        }
        level.m_7731_(pos, state, 3);
        sound(level, pos, state);
        return true;
    }

    private static void sound(Level level, BlockPos pos, BlockState state) {
        SoundType type = state.m_60827_();
        // Volume is the midpoint between 1 and the block's own volume, and pitch is 80 percent of
        // its pitch; a volume of 1.0 stays 1.0.
        level.m_5594_(null, pos, type.m_56777_(), SoundSource.BLOCKS,
                (type.m_56773_() + 1.0F) / 2.0F, type.m_56774_() * 0.8F);
    }

    private void finish(Job job, boolean complete) {
        // The job is cleared before anything else, so the goal stops even if the owner lookup
        // below finds nobody.
        kai.clearBuild();
        NorviNorMod.LOG.info("Kai {} the house at {}.", complete ? "finished" : "ran out of blocks for",
                job.plan.centre());
        // The owner is looked up by UUID in the entity's own level. If no server player is found
        // there, only the log line records the outcome.
        if (!(kai.m_9236_().m_46003_(job.owner) instanceof ServerPlayer owner)) return;
        String quote = complete ? "dialogue.norvinor.house_done" : "dialogue.norvinor.house_short";
        owner.m_213846_(Component.m_237110_("chat.norvinor.speaker",
                kai.m_5446_(), Component.m_237115_(quote)).m_130940_(ChatFormatting.BLUE));
        ModNetwork.toPlayer(owner, new S2CSpeakPacket(quote, true, false, "norvinor"));
        kai.stareAt(owner, 60);
    }

    /**
     * Per-build state lives here and is reached through buildJob, so the goal instance keeps no
     * build fields.
     */
    public static final class Job {
        final Deque<HouseBlueprint.Step> queue;
        final HouseBlueprint plan;
        final UUID owner;
        int travel;
        int cooldown;
        int blockedRetries;

        public Job(HouseBlueprint plan, UUID owner) {
            this.plan = plan;
            // The deque is a copy of the plan's step list, so polling and re-queueing leave the
            // plan's steps unchanged.
            this.queue = new ArrayDeque<>(plan.steps());
            this.owner = owner;
        }
    }
}
