// Plain stand-in for Minecraft's DimensionDataStorage, written from the mod's calls; not the real class.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** The SavedData of one level, by name, kept in memory for the life of the server. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    /** The data under this name: the one already kept, or a new one from the factory. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData had = cache.get(name);
        if (had != null) {
            return (T) had;
        }
        T made = create.get();
        cache.put(name, made);
        return made;
    }
}
