package com.norvinor.mod.client.voice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.sound.BundledMedia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Recorded Kai and Speed clips.
 *
 * <p><b>Where they come from.</b> Found in {@code norvinor-voices/kai} and
 * {@code norvinor-voices/speed} inside your Minecraft directory. Clips the mod
 * ships itself (see {@link com.norvinor.mod.client.sound.BundledMedia}) are
 * offered too; a local file with the same name wins, so you can replace a
 * shipped clip by dropping in your own.
 *
 * <p><b>How a clip is chosen.</b> Where the caller names one
 * ({@link #playNamed}) it is played as asked, with none of the matching below.
 * Otherwise the caller describes what needs saying and we pick the clip whose
 * words overlap with it most, by its transcript where one is known and by its
 * {@link BundledMedia#stem filename} where it is not. When no recording fits,
 * nothing is played and the caller can fall back to the synthesised voice.
 * Where there is no description at all the choice is random.
 *
 * <p>Good filenames — and therefore good matches — look like
 * {@code good_luck_out_there}.
 */
public final class LocalVoices {

    public static final String FOLDER = "norvinor-voices";

    /**
     * Both folders and both transcription files are re-read at most once per 10 seconds. New files
     * show up within that time.
     */
    private static final long RESCAN_MILLIS = 10_000;

    /** A recorded line will not run to this — a folder full of podcasts is a mistake. */
    private static final long MAX_BYTES = 128L * 1024 * 1024;

    /** Optional transcriptions file in each character's folder. */
    public static final String TRANSCRIPTS = "clips.json";

    /**
     * These lists are replaced whole and never changed in place, so a list returned by clips()
     * stays a fixed snapshot.
     */
    private static List<Path> kai = List.of();
    private static List<Path> speed = List.of();
    /** {@code clips.json} transcriptions, per character, keyed by clip name. */
    private static Map<String, String> kaiTranscripts = Map.of();
    private static Map<String, String> speedTranscripts = Map.of();
    /**
     * Zero makes the first call scan straight away.
     */
    private static long lastScan;
    private static final Random RANDOM = new Random();

    /** Words too common to count when matching a clip to what needs saying. */
    private static final Set<String> STOPWORDS = Set.of(
            "the", "and", "you", "your", "yours", "are", "was", "were", "for", "with",
            "that", "this", "these", "those", "have", "has", "had", "not", "but", "all",
            "can", "will", "would", "there", "here", "what", "when", "who", "why", "how",
            "its", "his", "her", "them", "they", "him", "she", "our", "out", "get", "got",
            "just", "like", "now", "one", "some", "than", "then", "too", "very");

    private LocalVoices() {}

    /** @param forSpeed true for Speed, false for Kai */
    public static boolean has(boolean forSpeed) {
        scanIfStale();
        return !(forSpeed ? speed : kai).isEmpty();
    }

    /** Every file we found for a character. */
    public static List<Path> clips(boolean forSpeed) {
        scanIfStale();
        return forSpeed ? speed : kai;
    }

    public static int count(boolean forSpeed) {
        scanIfStale();
        return (forSpeed ? speed : kai).size();
    }

    /** Where the game looks for recordings. */
    public static Path folder(boolean forSpeed) {
        return FMLPaths.GAMEDIR.get().resolve(FOLDER).resolve(forSpeed ? "speed" : "kai");
    }

    public static boolean play(boolean forSpeed) {
        return play(forSpeed, null);
    }

    /**
     * Play the clip with this exact filename and nothing else — no matching, no
     * scoring. This is for lines the caller has already written out, where the
     * filename <i>is</i> the thing to say.
     *
     * @return whether a clip by that name existed and played
     */
    public static boolean playNamed(boolean forSpeed, String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        scanIfStale();
        // Lowercased and trimmed before comparing. Local files come first in the pool, so a local
        // clip wins over a shipped one with the same stem.
        String want = name.toLowerCase().strip();
        for (Path clip : (forSpeed ? speed : kai)) {
            if (BundledMedia.stem(clip).equals(want)) {
                return playFile(clip, forSpeed);
            }
        }
        return false;
    }

    /**
     * Play the clip that fits {@code subject} best.
     *
     * @return whether a clip was played — false means the caller should fall back
     *         to the synthesised voice
     */
    public static boolean play(boolean forSpeed, String subject) {
        scanIfStale();
        List<Path> pool = forSpeed ? speed : kai;
        if (pool.isEmpty()) {
            return false;
        }

        // A blank subject picks uniformly from the whole pool and never returns null.
        Path chosen = (subject == null || subject.isBlank())
                ? pool.get(RANDOM.nextInt(pool.size()))
                : bestMatch(pool, forSpeed, subject);
        if (chosen == null) {
            // A wrong recording is worse than the robot. Leave it to the
            // synthesiser, which can at least say the words.
            NorviNorMod.LOG.info("No clip fits \"{}\" for {}; leaving it to the synthesiser.",
                    subject, forSpeed ? "Speed" : "Kai");
            return false;
        }
        return playFile(chosen, forSpeed);
    }

    private static boolean playFile(Path chosen, boolean forSpeed) {
        NorviNorMod.LOG.info("Playing clip ({}): {}",
                forSpeed ? "Speed" : "Kai", chosen.getFileName());
        try {
            // Full volume.
            TextToSpeech.playWavLevelled(BundledMedia.readAsWav(chosen), 1.0F);
            return true;
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not play voice clip {}: {}",
                    chosen.getFileName(), e.getClass().getSimpleName());
            // The removal lasts only until the next scan, so a broken file is offered again after
            // at most 10 seconds.
            forget(chosen, forSpeed);
            return false;
        }
    }

    /**
     * The clip whose transcription shares the most words with what needs saying,
     * or {@code null} when the best overlap is too small. Ties are broken at random
     * so that two adequate takes of the same line do not always come out in the
     * same order.
     *
     * <p>A request of one or two words needs one shared word; a longer request
     * needs two.
     */
    private static Path bestMatch(List<Path> pool, boolean forSpeed, String subject) {
        Set<String> want = words(subject);
        if (want.isEmpty()) {
            return null;
        }
        List<Path> best = new ArrayList<>();
        int bestScore = 0;
        for (Path clip : pool) {
            // With no transcription, the filename is matched instead. good_luck_out_there yields
            // {good, luck}, because "out" and "there" are stopwords.
            Set<String> spoken = words(transcript(clip, forSpeed));
            int score = 0;
            for (String word : spoken) {
                if (want.contains(word)) {
                    score++;
                }
            }
            // Score 0 is never collected, so best stays empty when no clip shares a word.
            if (score > bestScore) {
                bestScore = score;
                best.clear();
                best.add(clip);
            } else if (score == bestScore && score > 0) {
                best.add(clip);
            }
        }

        // Need at least 2 words or half the request, whichever is smaller
        int threshold = want.size() <= 2 ? 1 : 2;
        if (best.isEmpty() || bestScore < threshold) {
            return null;
        }
        return best.get(RANDOM.nextInt(best.size()));
    }

    /**
     * What a clip says, as far as anyone knows — the line it was recorded for, or
     * its filename.
     */
    private static String transcript(Path clip, boolean forSpeed) {
        String key = BundledMedia.stem(clip);
        Map<String, String> transcripts = forSpeed ? speedTranscripts : kaiTranscripts;
        String said = transcripts.get(key);
        return said != null ? said : key;
    }

    private static Set<String> words(String text) {
        Set<String> out = new HashSet<>();
        // Only ASCII letters and digits survive, and an accented letter splits a word. Words under
        // 3 letters are dropped. A repeated word counts once because this is a set.
        for (String word : text.toLowerCase().split("[^a-z0-9]+")) {
            if (word.length() >= 3 && !STOPWORDS.contains(word)) {
                out.add(word);
            }
        }
        return out;
    }

    /** A clip that failed will fail every time; stop offering it. */
    private static void forget(Path dead, boolean forSpeed) {
        // Copy, remove, then copy again, so the published list stays unmodifiable.
        List<Path> rest = new ArrayList<>(forSpeed ? speed : kai);
        rest.remove(dead);
        if (forSpeed) {
            speed = List.copyOf(rest);
        } else {
            kai = List.copyOf(rest);
        }
    }

    public static void rescan() {
        lastScan = 0;
        scanIfStale();
    }

    private static void scanIfStale() {
        long now = System.currentTimeMillis();
        if (now - lastScan < RESCAN_MILLIS) {
            return;
        }
        // The stamp is set before loading, so a slow or failing load is not repeated on every
        // call.
        lastScan = now;
        kai = load(false);
        speed = load(true);
        kaiTranscripts = loadTranscripts(false);
        speedTranscripts = loadTranscripts(true);
    }

    /** Works out what each clip says. A missing file is not a reason to fail the load. */
    private static Map<String, String> loadTranscripts(boolean forSpeed) {
        Path file = folder(forSpeed).resolve(TRANSCRIPTS);
        if (!Files.isRegularFile(file)) {
            return Map.of();
        }
        try {
            // A root that is not a JSON object throws, and the catch below turns that into no
            // transcriptions.
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            Map<String, String> out = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (!e.getValue().isJsonPrimitive()) {
                    continue;
                }
                // "Hello.WAV" and "hello" both become the key "hello", and the later entry wins. A
                // ".ogg" suffix is kept as part of the key.
                String name = e.getKey().toLowerCase();
                if (name.endsWith(".wav")) {
                    name = name.substring(0, name.length() - 4);
                }
                out.put(name, e.getValue().getAsString());
            }
            return Map.copyOf(out);
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not read {}: {}", file, e.toString());
            return Map.of();
        }
    }

    /**
     * The game's own folder first, so a file here can always override a shipped
     * clip, then the shipped clips whose names are not already taken.
     */
    private static List<Path> load(boolean forSpeed) {
        String group = forSpeed ? "speed" : "kai";

        List<Path> local = loadFolder(forSpeed);
        Set<String> taken = new HashSet<>();
        for (Path clip : local) {
            taken.add(BundledMedia.stem(clip));
        }

        List<Path> out = new ArrayList<>(local);
        // Shipped clips are appended after local ones, and any whose stem is already taken locally
        // are left out.
        for (Path shipped : BundledMedia.list(BundledMedia.dir("voices", group), ".ogg", ".wav")) {
            if (!taken.contains(BundledMedia.stem(shipped))) {
                out.add(shipped);
            }
        }
        return List.copyOf(out);
    }

    private static List<Path> loadFolder(boolean forSpeed) {
        Path dir = folder(forSpeed);
        try {
            // The folder is created so players can find it. If that fails, shipped clips still
            // load.
            Files.createDirectories(dir);
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not create the voice folder {}: {}", dir, e.toString());
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files
                    .filter(Files::isRegularFile)
                    .filter(p -> BundledMedia.hasExtension(p, ".wav", ".ogg"))
                    .filter(LocalVoices::isSaneSize)
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .toList();
        } catch (Exception e) {
            // An unreadable folder simply contributes nothing.
            return List.of();
        }
    }

    private static boolean isSaneSize(Path file) {
        try {
            long size = Files.size(file);
            // Empty files, and files whose size cannot be read, are left out.
            if (size <= 0) {
                return false;
            }
            if (size > MAX_BYTES) {
                // Sizes are whole MB, rounded down. A 130.5 MB file logs as 130 MB over the 128 MB
                // limit.
                NorviNorMod.LOG.warn("Ignoring {}: {} MB is over the {} MB limit for a clip.",
                        file.getFileName(), size / (1024 * 1024), MAX_BYTES / (1024 * 1024));
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
