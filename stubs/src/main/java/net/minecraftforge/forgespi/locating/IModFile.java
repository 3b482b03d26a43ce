// Plain stand-in for Forge's IModFile, written from the mod's calls; not the real class.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a file inside the mod, given as its path parts from the mod's root. */
    Path findResource(String... pathName);
}
