package com.norvinor.mod.entity.ai;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.NorviNorEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Walks Kai to the spot she was ordered to.
 *
 * <p>Far away she aims at points twenty blocks along the way. Once near, the finish is
 * planned: with an "enter" order she goes through the nearest door and stops on its roofed
 * side; otherwise she stops on a standable block near the target. Doors may be opened while
 * the order runs. She gives up after four minutes, or when she stops getting closer.
 */
public class NorviNorOrderGoal extends Goal {

    /** Four minutes of walking before giving up. */
    private static final int GIVE_UP_TICKS = 4800;
    /** Distance at which the finish is planned. */
    private static final double NEAR = 24.0;
    /** How long she holds position after arriving. */
    private static final int ARRIVED_HOLD = 1200;

    private final NorviNorEntity kai;

    /**
     * The target this run was planned for. When orderTarget() changes, the planned door, finish
     * spot, timer and stuck counters are all thrown away.
     */
    private BlockPos errand;
    private BlockPos door;
    private BlockPos finalSpot;
    private boolean throughDoor;

    private int ticks;
    private int repathIn;
    private int stuckStrikes;
    /**
     * Smallest distance seen at a five-second check. It starts at Double.MAX_VALUE, so the first
     * check can never be a strike.
     */
    private double bestDistance;

    public NorviNorOrderGoal(NorviNorEntity kai) {
        this.kai = kai;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return kai.hasOrder() && kai.canTakeOrders();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        reset();
        setDoors(true);
    }

    @Override
    public void m_8041_() {
        kai.m_21573_().m_26573_();
        setDoors(false);
        errand = null;
    }

    private void reset() {
        errand = kai.orderTarget();
        door = null;
        finalSpot = null;
        throughDoor = false;
        ticks = 0;
        repathIn = 0;
        stuckStrikes = 0;
        bestDistance = Double.MAX_VALUE;
    }

    /**
     * Lets the ground navigation open doors while the order runs: enabled on start,
     * disabled on stop.
     */
    private void setDoors(boolean open) {
        if (kai.m_21573_() instanceof GroundPathNavigation nav) {
            nav.m_26477_(open);
        }
    }

    // ------------------------------------------------------------------
    // Each tick.

    @Override
    public void m_8037_() {
        if (kai.orderTarget() == null) {
            // No target to walk to: stand still, keep holding, and watch the nearest player.
            kai.m_21573_().m_26573_();
            kai.tickHold();
            Player hero = kai.m_9236_().m_45930_(kai, 16.0);
            if (hero != null) kai.m_21563_().m_24960_(hero, 30.0f, 30.0f);
            return;
        }
        // A new order target mid-run starts the walk over, including the four-minute limit.
        if (!kai.orderTarget().equals(errand)) reset();

        ticks++;
        if (ticks > GIVE_UP_TICKS) {
            NorviNorMod.LOG.info("Kai gave up walking to {} after four minutes.", errand);
            kai.clearOrder();
            return;
        }

        // The root gives blocks, so NEAR and the one-block progress rule can be compared directly.
        // It includes height.
        double dist = Math.sqrt(kai.m_20238_(Vec3.m_82539_(errand)));
        // The finish is planned once per target. finalSpot stays set until reset(), so the door
        // search runs only the first time she comes within 24 blocks.
        if (finalSpot == null && dist <= NEAR) planFinish();

        if (finalSpot != null) {
            // Through the door: when she is standing in its opening, the next stage starts.
            if (door != null && !throughDoor && kai.m_20238_(Vec3.m_82539_(door)) < 1.44) {
                throughDoor = true;
                repathIn = 0;
            }
            // She has arrived when within 1.1 blocks of the finish spot's centre. This returns
            // before the repath and stuck checks.
            if (kai.m_20238_(Vec3.m_82539_(finalSpot)) < 1.1 * 1.1) {
                NorviNorMod.LOG.info("Kai arrived at {}{}.", finalSpot, door != null ? " (inside)" : "");
                kai.orderStay(ARRIVED_HOLD);
                return;
            }
        }

        // The path is refreshed every 20 ticks, and sooner whenever m_26571_() holds.
        if (--repathIn <= 0 || kai.m_21573_().m_26571_()) {
            repathIn = 20;
            walk(dist);
        }

        // Every five seconds: a check without a block of progress is a strike; four in a row
        // ends the order.
        if (ticks % 100 == 0) {
            // Progress means being at least one block closer than the best so far. With best 30.0,
            // a distance of 29.5 is a strike and 28.9 clears the count. Four strikes is 400 ticks,
            // twenty seconds without a block gained.
            if (dist > bestDistance - 1.0) stuckStrikes++;
            else stuckStrikes = 0;
            bestDistance = Math.min(bestDistance, dist);
            if (stuckStrikes >= 4) {
                NorviNorMod.LOG.info("Kai could not find a way to {}; stopping.", errand);
                kai.clearOrder();
            }
        }
    }

    /**
     * Where to aim this step. Far away, a point twenty blocks along the way to the errand,
     * falling back to the errand itself when that point cannot be reached.
     */
    private void walk(double dist) {
        double speed = 1.0;
        if (finalSpot != null) {
            // Until she has stood in the doorway, she aims at the door itself, not the spot beyond
            // it.
            BlockPos mark = (door != null && !throughDoor) ? door : finalSpot;
            kai.m_21573_().m_26519_(mark.m_123341_() + 0.5, mark.m_123342_(), mark.m_123343_() + 0.5, speed);
            return;
        }

        Vec3 pos = kai.m_20182_();
        // Horizontal direction only. Height for the step point comes from the heightmap below.
        Vec3 toward = new Vec3(errand.m_123341_() + 0.5 - pos.f_82479_, 0, errand.m_123343_() + 0.5 - pos.f_82481_);
        // Intermediate points are used only beyond 28 blocks. Between 28 and 24 she walks at the
        // errand directly. The length check avoids normalising a zero vector when she stands on
        // the errand's column.
        if (dist > NEAR + 4 && toward.m_82556_() > 1e-4) {
            double reach = 20.0;
            // Standing at x=0 with the errand at x=100, z=0, this aims at x=20, z=0.
            Vec3 aim = pos.m_82549_(toward.m_82541_().m_82490_(reach));
            int x = (int) Math.floor(aim.f_82479_);
            int z = (int) Math.floor(aim.f_82481_);
            var level = kai.m_9236_();
            // If this check fails for the aimed column, she walks at the errand itself.
            if (level.m_46805_(new BlockPos(x, 0, z))) {
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // Under a roof, a surface height far from her own is likely the roof above:
                // aim at her own level instead.
                if (!level.m_45527_(kai.m_20183_().m_7494_()) && Math.abs(y - kai.m_146904_()) > 8) {
                    y = kai.m_146904_();
                }
                // If no path to the step point is made, fall through and aim at the errand.
                if (kai.m_21573_().m_26519_(x + 0.5, y, z + 0.5, speed)) return;
            }
        }
        kai.m_21573_().m_26519_(errand.m_123341_() + 0.5, errand.m_123342_(), errand.m_123343_() + 0.5, speed);
    }

    /** Choose the door and the spot she stops on, once she is close enough to the errand. */
    private void planFinish() {
        var level = kai.m_9236_();

        if (kai.orderEnter()) {
            door = findDoor(level, errand);
            if (door != null) {
                BlockPos inside = insideOf(level, door);
                if (inside != null) {
                    finalSpot = inside;
                    return;
                }
                // Nothing standable beyond the door: do not use it.
                door = null;
            }
        }
        BlockPos spot = standableNear(level, errand);
        // With no standable block within three rings, she aims at the errand block itself.
        finalSpot = spot != null ? spot : errand;
    }

    /** The nearest lower half of a door, within twelve blocks sideways of the errand. */
    @Nullable
    private static BlockPos findDoor(net.minecraft.world.level.Level level, BlockPos errand) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The box runs 4 blocks below to 6 above. Only lower halves are taken, so each door counts
        // once.
        for (BlockPos p : BlockPos.m_121940_(errand.m_7918_(-12, -4, -12), errand.m_7918_(12, 6, 12))) {
            BlockState s = level.m_8055_(p);
            if (!(s.m_60734_() instanceof DoorBlock)) continue;
            if (s.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) continue;
            double d = p.m_123331_(errand);
            if (d < bestDist) { bestDist = d; best = p.m_7949_(); }
        }
        return best;
    }

    /**
     * The side of the door that is indoors, or one block further in if that spot is not
     * standable.
     *
     * <p>"Indoors" is the side with something solid overhead.
     */
    @Nullable
    private BlockPos insideOf(net.minecraft.world.level.Level level, BlockPos doorLower) {
        Direction facing = level.m_8055_(doorLower).m_61143_(DoorBlock.f_52726_);
        BlockPos a = doorLower.m_121945_(facing);
        BlockPos b = doorLower.m_121945_(facing.m_122424_());

        boolean roofA = roofed(level, a);
        BlockPos inside = (roofA != roofed(level, b))
                ? (roofA ? a : b)
                // Both roofed or neither: the side nearer the errand.
                : (a.m_123331_(this.errand) <= b.m_123331_(this.errand) ? a : b);

        if (standable(level, inside)) return inside;
        // One block further in the same direction, away from the door.
        BlockPos deeper = inside.m_121945_(inside.equals(a) ? facing : facing.m_122424_());
        // Null makes planFinish() drop the door and stop near the errand instead.
        return standable(level, deeper) ? deeper : null;
    }

    /** Is there anything solid two to eight blocks overhead? */
    private static boolean roofed(net.minecraft.world.level.Level level, BlockPos p) {
        // The scan starts at two because p is where her feet go and p+1 her head.
        for (int dy = 2; dy <= 8; dy++) {
            BlockState s = level.m_8055_(p.m_6630_(dy));
            if (!s.m_60795_() && s.m_280296_()) return true;
        }
        return false;
    }

    @Nullable
    private static BlockPos standableNear(net.minecraft.world.level.Level level, BlockPos center) {
        // Nearer rings are tried first, and within a ring lower heights come first. Inner cells
        // are checked again in every larger ring.
        for (int ring = 0; ring <= 3; ring++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        BlockPos p = center.m_7918_(dx, dy, dz);
                        if (standable(level, p)) return p.m_7949_();
                    }
                }
            }
        }
        return null;
    }

    /** Feet and head free of collision, solid ground below. */
    private static boolean standable(net.minecraft.world.level.Level level, BlockPos feet) {
        return level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                && level.m_8055_(feet.m_7495_()).m_280296_();
    }
}
