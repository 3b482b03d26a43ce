package com.norvinor.mod.client;

import com.norvinor.mod.NorviNorMod;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Remembers, across game launches, that the gate has been crossed.
 *
 * A small marker file in the game directory records it.
 */
public final class GateMemory
{
    private static final String FILE = "norvinor-entered.txt";

    private GateMemory() {}

    private static Path marker()
    {
        return FMLPaths.GAMEDIR.get().resolve(FILE);
    }

    public static boolean alreadyEntered()
    {
        // Only the marker's existence counts; its text is never read.
        return Files.isRegularFile(marker());
    }

    public static void remember()
    {
        try
        {
            // Creates the marker or overwrites it.
            Files.writeString(marker(), "This file records that the LA PEACE entry screen has been completed.\n"
                + "Delete it to see the gate again.\n");
        }
        catch (Exception e)
        {
            // A failed write means the gate shows again next launch.
            NorviNorMod.LOG.warn("Could not record the gate: {}", e.toString());
        }
    }

    /** Removes the marker so the gate shows again. */
    public static void forget()
    {
        try
        {
            // A marker that is already missing is not an error.
            Files.deleteIfExists(marker());
        }
        catch (Exception e)
        {
            NorviNorMod.LOG.warn("Could not clear the gate record: {}", e.toString());
        }
    }
}
