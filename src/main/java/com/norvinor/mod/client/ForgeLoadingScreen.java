package com.norvinor.mod.client;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.config.NorviNorConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Switches off Forge's early loading window when the config asks for it.
 *
 * The window is governed by {@code earlyWindowControl} in
 * {@code config/fml.toml}, which is read during startup; this rewrites that one
 * line and the change takes effect the next time the game launches.
 */
public final class ForgeLoadingScreen
{
    private static final String KEY = "earlyWindowControl";

    private ForgeLoadingScreen() {}

    /**
     * Turn the early window off in fml.toml if the config asks to skip it and
     * the file still has it on.
     */
    public static void applyPreference()
    {
        // Nothing happens unless the config option is on. Nothing here ever turns the window back
        // on.
        if (!NorviNorConfig.C.skipForgeLoadingScreen.get()) return;
        boolean showWindow = false;
        Path toml = FMLPaths.CONFIGDIR.get().resolve("fml.toml");
        // No fml.toml yet means there is nothing to change this launch.
        if (!Files.isRegularFile(toml)) return;
        try
        {
            List<String> lines = Files.readAllLines(toml);
            boolean changed = false;
            for (int i = 0; i < lines.size(); i++)
            {
                String line = lines.get(i);
                // Spaces are removed, so both "earlyWindowControl = true" and
                // "earlyWindowControl=true" match.
                if (line.replace(" ", "").startsWith(KEY + "="))
                {
                    // Any "true" anywhere on the line counts as on.
                    boolean current = line.contains("true");
                    if (current == showWindow) return; // Already correct.
                    // The whole line is replaced, including anything after the value.
                    lines.set(i, KEY + " = " + showWindow);
                    changed = true;
                    break;
                }
            }
            // A file that needs no change is never rewritten.
            if (!changed) return;
            Files.write(toml, lines);
            NorviNorMod.LOG.info("Forge's early loading window turned {}. "
                    + "This takes effect from the next launch.", showWindow ? "on" : "off");
        }
        catch (IOException e)
        {
            // A failed write is only logged, and startup goes on.
            NorviNorMod.LOG.warn("Could not update {}: {}", toml, e.toString());
        }
    }
}
