// Plain stand-in for Minecraft's Options, written from the mod's calls; not the real class.
// Saved as "name:value" lines in options.txt in the game folder, and read back from it.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

/**
 * Keeps only fullscreen and the sound volumes; Minecraft's Options holds every game setting and
 * key binding, and reads and saves all of them.
 */
public class Options {
    public boolean f_92062_;
    public boolean f_92063_;
    /** The key mappings in the controls list (Forge's RegisterKeyMappingsEvent adds to it). */
    public final List<KeyMapping> keyMappings = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Setting it puts the window in or out of full screen to match. */
    private final OptionInstance<Boolean> fullscreen = new OptionInstance<>(false, on -> {
        if (Minecraft.m_91087_().m_91268_().m_85440_() != on) Minecraft.m_91087_().m_91268_().m_85438_();
    });
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);
    private final Path file;

    public Options(File gameDirectory) {
        this.file = gameDirectory.toPath().resolve("options.txt");
        load();
    }

    public OptionInstance<Boolean> m_231829_() {
        return fullscreen;
    }

    public float m_92147_(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }

    private void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, Math.max(0F, Math.min(1F, volume)));
    }

    private void load() {
        if (!Files.isRegularFile(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon);
                String value = line.substring(colon + 1).trim();
                if (key.equals("fullscreen")) {
                    fullscreen.load(Boolean.parseBoolean(value));
                } else if (key.startsWith("soundCategory_")) {
                    for (SoundSource s : SoundSource.values()) {
                        if (key.equals("soundCategory_" + s.name().toLowerCase())) setSoundSourceVolume(s, Float.parseFloat(value));
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            System.err.println("Could not read " + file + ": " + e);
        }
    }

    public void m_92169_() {
        List<String> lines = new ArrayList<>();
        lines.add("fullscreen:" + fullscreen.m_231551_());
        for (SoundSource s : SoundSource.values()) {
            lines.add("soundCategory_" + s.name().toLowerCase() + ":" + m_92147_(s));
        }
        try {
            Files.createDirectories(file.getParent());
            // Writes just these lines over the file, so any other setting in options.txt is
            // dropped; Minecraft saves every option.
            Files.write(file, lines);
        } catch (IOException e) {
            System.err.println("Could not write " + file + ": " + e);
        }
    }
}
