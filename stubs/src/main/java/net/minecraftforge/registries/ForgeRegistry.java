// Plain stand-in for Forge's ForgeRegistry, written from the mod's calls; not the real class.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A registry kept as two maps, name to object and object to name. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    /**
     * Forge's ForgeRegistry also gives each entry a numeric id, but this stub keeps only the two
     * name maps, so its entries have no numeric id.
     */
    private final String name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(String name) {
        this.name = name;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        V old = byKey.get(key);
        if (old != null && old != value) {
            throw new IllegalStateException("Duplicate registration of " + key + " in registry " + name);
        }
        if (byValue.containsKey(value) && !key.equals(byValue.get(value))) {
            throw new IllegalStateException("Object registered twice in registry " + name + ": " + byValue.get(value) + " and " + key);
        }
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return byKey.get(key);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
