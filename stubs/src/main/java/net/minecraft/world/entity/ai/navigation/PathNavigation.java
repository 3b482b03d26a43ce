// Plain stand-in for Minecraft's PathNavigation, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Path;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Walks the mob straight toward a point or an entity: each tick it hands the target to the move
 * control, and it stops on arrival or when the mob has made no progress for five seconds.
 */
public abstract class PathNavigation {

    protected final Mob f_26494_;
    protected final Level f_26495_;
    private double targetX, targetY, targetZ;
    @Nullable private Entity targetEntity;
    protected double f_26497_;
    private boolean active;
    private int stuckTicks;
    private double lastDistSqr;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * This always returns true and computes no path. Minecraft's moveTo returns false when no path
     * to the point can be found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        return start(speed);
    }

    public boolean moveTo(double x, double y, double z, double speed) { return m_26519_(x, y, z, speed); }

    /**
     * This returns true without finding a path, unlike Minecraft, which fails when no path to the
     * entity exists.
     */
    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null || entity.m_9236_() != f_26494_.m_9236_()) return false;
        this.targetEntity = entity;
        return start(speed);
    }

    private boolean start(double speed) {
        this.f_26497_ = speed;
        this.active = true;
        this.stuckTicks = 0;
        this.lastDistSqr = Double.MAX_VALUE;
        return true;
    }

    /**
     * Searches the block grid (breadth first, steps up or down one block, at most 4096 cells) for
     * a walk to within {@code accuracy} blocks of the target. The path ends at the closest cell
     * found; it "reaches" only when that cell is within the accuracy.
     */
    @Nullable
    public Path m_7864_(BlockPos target, int accuracy) {
        // Minecraft searches with its A* path finder within the follow range, and navigation then
        // follows that path. The tick below never uses the result of this search.
        BlockPos start = f_26494_.m_20183_();
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        cameFrom.put(start, start);
        open.add(start);
        BlockPos best = start;
        double bestDist = start.m_123331_(target);
        int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!open.isEmpty() && cameFrom.size() < 4096) {
            BlockPos at = open.poll();
            double d = at.m_123331_(target);
            if (d < bestDist) {
                bestDist = d;
                best = at;
            }
            if (d <= (double) accuracy * accuracy) break;
            for (int[] side : sides) {
                for (int dy = 1; dy >= -1; dy--) {
                    BlockPos next = at.m_7918_(side[0], dy, side[1]);
                    if (cameFrom.containsKey(next) || !walkable(next)) continue;
                    if (dy == 1 && !f_26495_.m_8055_(at.m_6630_(2)).m_60795_()) continue;
                    cameFrom.put(next, at);
                    open.add(next);
                    break;
                }
            }
        }
        List<BlockPos> nodes = new ArrayList<>();
        for (BlockPos p = best; ; p = cameFrom.get(p)) {
            nodes.add(p);
            if (p.equals(start)) break;
        }
        Collections.reverse(nodes);
        return new Path(nodes, target, bestDist <= (double) accuracy * accuracy);
    }

    private boolean walkable(BlockPos feet) {
        return f_26495_.m_8055_(feet).m_60795_() && f_26495_.m_8055_(feet.m_7494_()).m_60795_()
                && !f_26495_.m_8055_(feet.m_7495_()).m_60795_();
    }


    public void m_26573_() {
        this.active = false;
        this.targetEntity = null;
    }

    public void stop() { m_26573_(); }

    public boolean m_26571_() { return !active; }


    private double arriveDistance() {
        double d = f_26494_.m_20205_() / 2.0 + 0.3;
        if (targetEntity != null) d += targetEntity.m_20205_() / 2.0 + 0.2;
        return d;
    }

    public void m_7638_() {
        if (!active) return;
        if (targetEntity != null) {
            if (targetEntity.m_213877_() || targetEntity.m_9236_() != f_26494_.m_9236_()) {
                m_26573_();
                return;
            }
            targetX = targetEntity.m_20185_();
            targetY = targetEntity.m_20186_();
            targetZ = targetEntity.m_20189_();
        }
        double dx = targetX - f_26494_.m_20185_();
        double dz = targetZ - f_26494_.m_20189_();
        double distSqr = dx * dx + dz * dz;
        double arrive = arriveDistance();
        if (distSqr < arrive * arrive && Math.abs(targetY - f_26494_.m_20186_()) < 2.0) {
            m_26573_();
            return;
        }
        if (distSqr < lastDistSqr - 0.01) {
            lastDistSqr = distSqr;
            stuckTicks = 0;
        } else if (++stuckTicks > 100) {
            m_26573_();
            return;
        }
        f_26494_.m_21566_().m_6849_(targetX, targetY, targetZ, f_26497_);
    }
}
