/*
 * Plays the WAV clips found in an ambience folder one after another through TextToSpeech's ambient
 * playback, with a fixed pause between clips, driven once per client tick. The clip list is
 * scanned on the first tick where both checked client fields are set, then cached until rescan
 * clears it. Across ticks the handler keeps three pieces of state: whether a clip is playing, the
 * quiet ticks still to wait, and the index of the next clip. If either checked field becomes null,
 * playback stops, and it picks up again from the next clip later.
 */
package com.norvinor.mod.client.voice;

import com.norvinor.mod.NorviNorMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Quiet ambient sound that runs the whole time you are in a world. */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class CalmAmbience {

    private static final String FOLDER = "norvinor-ambience";
    private static final int GAP = 120;       // 6 seconds of quiet between clips
    private static final float VOLUME = 0.45F;

    private static List<Path> clips;
    private static int next;
    private static int waitTicks;
    private static boolean playing;

    private CalmAmbience() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase makes the logic run once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();

        // In the menus, or anywhere without a world, there is nothing to be calm
        // about: stop and wait, then start fresh when play resumes.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            if (playing) {
                TextToSpeech.stopAmbient();
            }
            playing = false;
            return;
        }

        if (clips == null) {
            clips = scan();
        }
        if (clips.isEmpty()) {
            return;
        }

        // The first tick on which speaking has stopped ends the clip and starts the GAP countdown
        // instead of starting a new clip at once.
        if (playing && TextToSpeech.isSpeaking()) {
            return;
        }
        if (playing) {
            playing = false;
            waitTicks = GAP;
            return;
        }
        if (waitTicks > 0) {
            waitTicks--;
            return;
        }

        // next only grows and is wrapped here, so with 3 clips and next = 4 this plays
        // clips.get(1).
        Path clip = clips.get(next % clips.size());
        next++;
        // next has already advanced, so a clip that fails to start is skipped after a full GAP.
        playing = TextToSpeech.playAmbient(clip, VOLUME);
        if (!playing) {
            waitTicks = GAP;
        }
    }

    private static List<Path> scan() {
        try {
            Path folder = Minecraft.m_91087_().f_91069_.toPath().resolve(FOLDER);
            if (!Files.isDirectory(folder)) {
                Files.createDirectories(folder);
                Files.writeString(folder.resolve("README.txt"), """
                        Calm ambient sound for the whole mod.

                        Put WAV files in this folder and they play quietly on a loop, in
                        filename order, the entire time you are in a world. Long, gentle
                        clips work best — this is meant to sit under everything else
                        rather than be listened to.

                        Restart the game after adding them.
                        """);
                // A newly created folder yields an empty list that stays cached, so nothing plays
                // until rescan.
                return List.of();
            }
            try (Stream<Path> files = Files.list(folder)) {
                // The extension test ignores case, but the sort compares raw names, so "B.wav"
                // comes before "a.wav".
                List<Path> found = new ArrayList<>(files
                        .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".wav"))
                        .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                        .toList());
                NorviNorMod.LOG.info("Calm ambience: {} clip(s) in {}", found.size(), folder);
                return found;
            }
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not read the ambience folder", e);
            return List.of();
        }
    }

    /** Re-read the folder, e.g. after new clips are added. */
    public static void rescan() {
        // The clip that is already playing keeps going; the next tick scans again and starts from
        // the first file.
        clips = null;
        next = 0;
    }
}
