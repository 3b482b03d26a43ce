package com.norvinor.mod.client.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * The intro's frame folders on disk.
 */
public final class IntroVideo {

    private IntroVideo() {}

    /** Whether the folder exists and holds at least one PNG or JPEG frame. */
    public static boolean hasFrames(Path dir) {
        if (!Files.isDirectory(dir)) return false;
        try (var s = Files.list(dir)) {
            return s.anyMatch(p -> {
                String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg");
            });
        } catch (IOException e) {
            return false;
        }
    }
}
