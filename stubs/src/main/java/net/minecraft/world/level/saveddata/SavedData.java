// Plain stand-in for Minecraft's SavedData, written from the mod's calls; not the real class.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data kept with a level for the life of the server; marked dirty when it changes. */
public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
        this.dirty = true;
    }
}
