// Plain stand-in for Minecraft's ListTag, written from the mod's calls; not the real class.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte m_7060_() {
        return 9;
    }

    /** The type id of the elements, 0 when empty. */
    public int m_7264_() {
        return isEmpty() ? 0 : get(0).m_7060_();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : this) copy.add(t.m_6426_());
        return copy;
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
