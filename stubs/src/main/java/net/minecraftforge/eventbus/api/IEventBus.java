// Plain stand-in for Forge's IEventBus, written from the mod's calls; not the real class.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is read from the consumer's type argument. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer);

    /** Runs every listener of this event's type; true when the event ends up cancelled. */
    boolean post(Event event);
}
