// Plain stand-in for Minecraft's Tag, written from the mod's calls; not the real class.
package net.minecraft.nbt;

public interface Tag {
    /** The type id: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound. */
    byte m_7060_();

    Tag m_6426_();
}
