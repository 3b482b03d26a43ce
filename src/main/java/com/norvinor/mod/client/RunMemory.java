package com.norvinor.mod.client;

import com.norvinor.mod.NorviNorMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * Remembers which endings have been seen, and other one-time markers.
 *
 * One file, in the game directory, so it is shared by every save.
 */
public final class RunMemory {
    private static final String FILE = "norvinor-endings.txt";

    private RunMemory() {}

    private static Path file() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve(FILE);
    }

    private static Set<String> seen;

    private static Set<String> load() {
        // Loaded once per session; later changes to the file from outside are not seen.
        if (seen != null) return seen;
        // Assigned before reading, so a failed read leaves an empty set and there is no retry.
        // Insertion order keeps the file in first-seen order.
        seen = new LinkedHashSet<>();
        try {
            Path path = file();
            if (Files.exists(path)) {
                for (String line : Files.readAllLines(path)) {
                    // Blank lines and surrounding spaces are ignored.
                    String name = line.trim();
                    if (!name.isEmpty()) seen.add(name);
                }
            }
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not read {}", FILE, e);
        }
        return seen;
    }

    /** Returns true if this ending is news. */
    public static boolean record(String ending) {
        Set<String> memory = load();
        // A duplicate returns false without writing.
        if (!memory.add(ending)) return false;
        try {
            // The whole set is rewritten each time. If the write fails, the entry still counts for
            // this session and true is returned.
            Files.writeString(file(), String.join(System.lineSeparator(), memory));
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not write {}", FILE, e);
        }
        return true;
    }

    public static boolean hasSeen(String ending) {
        return load().contains(ending);
    }

    /** Both the good and the bad ending. */
    public static boolean bothEndingsSeen() {
        return hasSeen("good") && hasSeen("bad");
    }
}
