// Plain stand-in for Forge's Event, written from the mod's calls; not the real class.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public Event() {
    }

    /** Cancelable when this class or one of its superclasses carries @Cancelable. */
    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel an uncancelable event: " + getClass().getName());
        }
        canceled = cancel;
    }
}
