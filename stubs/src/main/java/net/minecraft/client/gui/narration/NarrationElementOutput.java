// Plain stand-in for Minecraft's NarrationElementOutput, written from the mod's calls; not the real class.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    /** Adds a line for the narrator to read. */
    void add(Component text);
}
