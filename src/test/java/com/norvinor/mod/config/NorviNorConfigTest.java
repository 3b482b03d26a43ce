/*
 * Constructs the mod against a temporary game directory and checks the config file it writes,
 * including a default value and a comment line. It then edits two values in that file and
 * registers the spec again, as the next launch would. The in-range edit is kept, while the value
 * beyond its range of 0 to 256 falls back to 32.
 */
package com.norvinor.mod.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.NorviNorMod;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NorviNorConfigTest {

    @Test
    void firstLoadWritesDefaultsAndAnEditedValueIsReadOnTheNextLoad(@TempDir Path game) throws Exception {
        // Set before the mod is constructed, so the config file is written under the temporary
        // directory where the test reads it.
        System.setProperty("norvinor.gameDir", game.toString());
        ModLoader.constructMod(NorviNorMod.class, Dist.DEDICATED_SERVER);

        Path file = game.resolve("config/norvinor-common.toml");
        String text = Files.readString(file);
        assertTrue(text.contains("aiMaxTokens = 90"), text);
        assertTrue(text.contains("How close he must be to hear you"), text);
        assertEquals(90, NorviNorConfig.C.aiMaxTokens.get());

        Files.writeString(file, text.replace("aiMaxTokens = 90", "aiMaxTokens = 200")
                .replace("chatHearingRange = 32", "chatHearingRange = 9999"));
        // The next launch reads the file the same way.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, NorviNorConfig.SPEC, "norvinor-common.toml");
        assertEquals(200, NorviNorConfig.C.aiMaxTokens.get());
        // Out of its range (0..256): back to the default.
        assertEquals(32, NorviNorConfig.C.chatHearingRange.get());
    }
}
