// Plain stand-in for Forge's FMLPaths, written from the mod's calls; not the real class.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The game folder comes from the system property norvinor.gameDir, default "run". */
    public static Path gameDir() {
        return Paths.get(System.getProperty("norvinor.gameDir", "run")).toAbsolutePath().normalize();
    }

    public Path get() {
        Path p = relative.isEmpty() ? gameDir() : gameDir().resolve(relative);
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}
