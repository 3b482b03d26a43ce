// Plain stand-in for Minecraft's SynchedEntityData, written from the mod's calls; not the real class.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/** Values kept per accessor id; ids count up along each entity class's superclass chain. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner,
                                                                   EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner);
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    id = ID_COUNTS.get(c);
                    break;
                }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) {
            throw new IllegalArgumentException("Duplicate id value for " + key.id() + " in " + entity.getClass().getName());
        }
        values.put(key.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) {
            throw new IllegalArgumentException("Unknown data id " + key.id() + " in " + entity.getClass().getName());
        }
        return (T) values.get(key.id());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Object old = m_135370_(key);
        if (!java.util.Objects.equals(old, value)) {
            // Only the stored value changes; the real class also marks the entry dirty and calls
            // the entity's onSyncedDataUpdated, which this stub never does.
            values.put(key.id(), value);
        }
    }
}
