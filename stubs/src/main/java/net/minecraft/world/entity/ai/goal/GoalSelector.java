// Plain stand-in for Minecraft's GoalSelector, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Runs goals by priority. Each flag (move, look, jump, target) is held by at most one running
 * goal; a goal that can start takes a flag only from a running goal of a higher priority number
 * that is interruptable.
 */
public class GoalSelector {

    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locked = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
    }

    /** Stops and removes every goal that matches. */
    public void m_262460_(Predicate<Goal> filter) {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (!filter.test(w.m_26015_())) continue;
            w.m_8041_();
            goals.remove(w);
            locked.values().removeIf(holder -> holder == w);
        }
    }


    /** Stops goals that can no longer continue, starts the ones that can, then ticks all running. */
    public void m_25373_() {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.m_7620_() && !w.m_26015_().m_8045_()) release(w);
        }
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.m_7620_() || !goals.contains(w)) continue;
            if (!canTakeFlags(w)) continue;
            if (!w.m_26015_().m_8036_()) continue;
            for (Goal.Flag f : w.m_26015_().m_7684_()) {
                WrappedGoal holder = locked.get(f);
                if (holder != null) release(holder);
                locked.put(f, w);
            }
            w.m_8056_();
        }
        m_186081_(true);
    }

    private boolean canTakeFlags(WrappedGoal w) {
        for (Goal.Flag f : w.m_26015_().m_7684_()) {
            WrappedGoal holder = locked.get(f);
            if (holder != null && holder.m_7620_() && !holder.m_26002_(w)) return false;
        }
        return true;
    }

    private void release(WrappedGoal w) {
        w.m_8041_();
        locked.values().removeIf(holder -> holder == w);
    }

    /** Ticks the running goals: all of them, or only those that want every tick. */
    public void m_186081_(boolean all) {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.m_7620_() && (all || w.m_26015_().m_183429_())) w.m_26015_().m_8037_();
        }
    }
}
