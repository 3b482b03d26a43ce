// Plain stand-in for Minecraft's DimensionDataStorage, written from the mod's calls; not the real class.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** The SavedData of one level, by name, kept in memory and saved as NAME.dat in the level's data folder. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** The data under this name: the one already kept, the saved one through load, or a new one from the factory. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData had = cache.get(name);
        if (had != null) {
            return (T) had;
        }
        Path file = folder.resolve(name + ".dat");
        T made = Files.exists(file) ? load.apply(CompoundTag.read(file)) : create.get();
        cache.put(name, made);
        return made;
    }

    /** Writes each data kept through its own save to its file. */
    public synchronized void save() {
        cache.forEach((name, data) -> data.m_7176_(new CompoundTag()).write(folder.resolve(name + ".dat")));
    }
}
