// Plain stand-in for Forge's ParallelDispatchEvent, written from the mod's calls; not the real class.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** A setup event whose enqueued work runs after every listener has seen the event. */
public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    public synchronized CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        work.add(runnable);
        futures.add(f);
        return f;
    }

    /** Runs the queued work in order; the loader calls it after posting the event. */
    public synchronized void runEnqueuedWork() {
        for (int i = 0; i < work.size(); i++) {
            try {
                work.get(i).run();
                futures.get(i).complete(null);
            } catch (RuntimeException e) {
                futures.get(i).completeExceptionally(e);
                throw e;
            }
        }
        work.clear();
        futures.clear();
    }
}
