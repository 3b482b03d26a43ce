// Plain stand-in for Minecraft's Container, written from the mod's calls; not the real class.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    boolean m_7983_();

    ItemStack m_8020_(int slot);

    ItemStack m_7407_(int slot, int count);

    ItemStack m_8016_(int slot);

    void m_6596_();
}
