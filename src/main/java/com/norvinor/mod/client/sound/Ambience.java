package com.norvinor.mod.client.sound;

import com.norvinor.mod.NorviNorMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Replaces the vanilla soundtrack.
 *
 * The vanilla music is switched off and these tracks play in its place.
 * WAV or OGG files in <code>norvinor-music</code> inside the game directory
 * join the mod's own tracks, shuffled, with a ten second gap between.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class Ambience
{
    public static final String FOLDER = "norvinor-music";

    /** 10 seconds. */
    private static final int GAP_TICKS = 200;

    private static List<Path> tracks = List.of();

    /**
     * The scan runs once per session. New files need a restart, and a failed scan is never
     * retried.
     */
    private static boolean scanned;

    private static Clip current;

    /** Ticks since the last clip stopped playing. */
    private static int idleTicks;

    private static int nextTrack;

    private Ambience() {}

    /**
     * The vanilla music is silenced by dropping it before it plays.
     */
    @SubscribeEvent
    public static void onPlaySound(final PlaySoundEvent event)
    {
        // The sound can already be null here, so check it before reading its source.
        if (event.getSound() == null) return;

        // Only music; every other sound source plays as usual.
        if (event.getSound().m_8070_() == SoundSource.MUSIC) event.setSound(null);
    }

    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent event)
    {
        // END only, so the gap counter advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();

        // Nothing to do until there is a world or a screen.
        if (minecraft.f_91073_ == null && minecraft.f_91080_ == null) return;

        if (!scanned) {
            scanned = true;
            tracks = load();
        }

        if (tracks.isEmpty()) return;

        // While a clip runs the counter is held at zero, so the gap is measured from the moment it
        // stops.
        if (current != null && current.isRunning()) {
            idleTicks = 0;
            return;
        }

        // A finished clip and the silence after it are the same state, and
        // there is no event to hang the gap on, so count it instead.
        if (++idleTicks < GAP_TICKS) return;

        idleTicks = 0;

        playNext();
    }

    private static void playNext()
    {
        stop();

        // Wraps round the shuffled list. With 3 tracks, a nextTrack of 4 plays track 1, so the
        // order repeats each cycle.
        Path track = tracks.get(nextTrack % tracks.size());
        // Advanced before the attempt, so a track that fails is skipped and the next one is tried
        // after another gap.
        nextTrack++;

        Clip clip = null;

        try (AudioInputStream stream = BundledMedia.open(track)) {
            // Assigned whole, so that a failure part way through can close it.
            clip = AudioSystem.getClip();
            clip.open(stream);

            // The music slider scales under the master slider, as for the game's own music.
            float volume = Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.MUSIC)
                * Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.MASTER);

            if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);

                // Volume 1.0 gives 0 dB and 0.5 about -6 dB. The 1.0E-4 floor gives -80 dB.
                float db = volume <= 0.0F
                    ? gain.getMinimum()
                    : (float) (Math.log10(Math.max(1.0E-4F, volume)) * 20.0D);

                // Clamped to the control's own range, which varies by line.
                gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
            }

            clip.start();

            // Handed over before clearing the local, so the catch does not close a playing clip.
            current = clip;
            clip = null;
        } catch (Exception e) {
            if (clip != null) {
                try { clip.close(); } catch (Exception ignored) { }
            }

            NorviNorMod.LOG.warn("Could not play {}: {}", track.getFileName(), e.toString());
        }
    }

    public static void stop()
    {
        if (current == null) return;

        try {
            current.stop();
            current.close();
        } catch (Exception ignored) { }

        current = null;
    }

    private static List<Path> load()
    {
        try {
            Path folder = Minecraft.m_91087_().f_91069_.toPath().resolve(FOLDER);

            // The README is written only when the folder is created, so a user's edits to it are
            // kept.
            if (!Files.isDirectory(folder)) {
                Files.createDirectories(folder);

                Files.writeString(folder.resolve("README.txt"),
                    """
                    Put WAV or OGG files in this folder and they join the mod's music.

                    Minecraft's own soundtrack is switched off entirely, so the mod's
                    track and whatever is here is all that plays. They are shuffled
                    each launch with a ten second gap between them.

                    Restart the game after adding tracks.
                    """);
            }

            List<Path> found;

            // Files.list is not recursive, so tracks in subfolders are ignored.
            try (Stream<Path> files = Files.list(folder)) {
                found = new ArrayList<>(files
                    .filter(p -> BundledMedia.hasExtension(p, ".wav", ".ogg"))
                    .toList());
            }

            // Tracks bundled in the mod. A file in the folder with the same
            // name wins and the bundled one is skipped.
            Set<String> taken = new HashSet<>();
            // Stems are lower-cased and drop the extension, so "Theme.WAV" in the folder hides a
            // bundled "theme.ogg".
            for (Path track : found) taken.add(BundledMedia.stem(track));

            // dir() gives null when the mod has no music folder, and list() turns that into an
            // empty list.
            for (Path track : BundledMedia.list(BundledMedia.dir("music"), ".ogg", ".wav")) {
                if (!taken.contains(BundledMedia.stem(track))) found.add(track);
            }

            // Different order every launch.
            Collections.shuffle(found);

            NorviNorMod.LOG.info("Loaded {} music tracks from {}", found.size(), folder);

            return List.copyOf(found);
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not read the music folder", e);

            // With no tracks, vanilla music is still dropped in onPlaySound, so nothing plays.
            return List.of();
        }
    }
}
