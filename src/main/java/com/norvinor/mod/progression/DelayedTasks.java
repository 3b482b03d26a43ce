/*
 * Runs actions a given number of server ticks later. schedule stores each action with a due tick
 * counted from a static counter, and onServerTick advances that counter once per tick in the END
 * phase. Each tick, the due tasks are removed under the list's lock and then run outside it, so an
 * action may call schedule without the list changing while it is being iterated. Stopping a server
 * clears every pending task.
 */
package com.norvinor.mod.progression;

import com.norvinor.mod.NorviNorMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "norvinor")
public final class DelayedTasks {
    private static final List<Task> TASKS = new ArrayList<>();
    private static long tickCounter = 0L;

    private DelayedTasks() {
    }

    public static void schedule(MinecraftServer server, int delayTicks, Runnable action) {
        synchronized (TASKS) {
            // Negative delays count as zero. Because the counter is incremented before tasks are
            // checked, a delay of 0 runs at the next tick's END. For example, counter 100 with
            // delay 20 gives due tick 120.
            TASKS.add(new Task(server, tickCounter + Math.max(0, delayTicks), action));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        tickCounter++;
        // isEmpty is read without the lock only as a quick exit; a task added meanwhile is picked
        // up on a later tick.
        if (TASKS.isEmpty()) return;

        List<Runnable> due = new ArrayList<>();
        synchronized (TASKS) {
            // Drop tasks of stopped servers; collect the due ones to run outside the lock.
            TASKS.removeIf(task -> {
                // A task whose server returns true from m_129918_ is discarded without running.
                if (task.server().m_129918_()) {
                    return true;
                }
                if (task.dueTick() <= tickCounter) {
                    due.add(task.action());
                    return true;
                }
                return false;
            });
        }

        for (Runnable action : due) {
            try {
                action.run();
            } catch (Exception e) {
                NorviNorMod.LOG.error("Delayed La Peace task failed", e);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        synchronized (TASKS) {
            TASKS.clear();
        }
    }

    private record Task(MinecraftServer server, long dueTick, Runnable action) {
    }
}
