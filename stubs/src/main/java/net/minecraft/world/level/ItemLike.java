// Plain stand-in for Minecraft's ItemLike, written from the mod's calls; not the real class.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
