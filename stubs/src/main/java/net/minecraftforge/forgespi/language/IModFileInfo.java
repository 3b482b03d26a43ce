// Plain stand-in for Forge's IModFileInfo, written from the mod's calls; not the real class.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
