// Plain stand-in for Forge's event bus implementation, written from the mod's calls; not the real class.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> owner = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        // Forge gathers listeners through getMethods, so only public methods, inherited ones
        // included; this stub reads declared methods of any access and makes them accessible,
        // walking superclasses for an object but reading only a Class's own methods.
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null) continue;
                if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
                }
                m.setAccessible(true);
                Object receiver = isClass ? null : target;
                add(new Listener(params[0], sub.priority(), sub.receiveCanceled(), event -> invoke(m, receiver, event)));
                found++;
            }
            if (isClass) break;
        }
        if (found == 0) {
            System.err.println("[" + name + "] " + owner.getName() + " has no "
                    + (isClass ? "static" : "instance") + " @SubscribeEvent methods");
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == null || type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalStateException("Cannot find the event type of listener " + consumer);
        }
        @SuppressWarnings("unchecked")
        Class<T> eventType = (Class<T>) type;
        addListener(EventPriority.NORMAL, false, eventType, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
        add(new Listener(type, priority, receiveCanceled, event -> consumer.accept(type.cast(event))));
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        // Stable sort keeps registration order within one priority.
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (!l.type().isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.handler().accept(event);
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
