package com.norvinor.mod.client.sound;

import com.norvinor.mod.NorviNorMod;
import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/**
 * Music and sounds that ship inside the mod's own jar.
 */
public final class BundledMedia
{
    /** Root folder of the bundled media in the mod's resources. */
    private static final String ROOT = "norvinor_media";

    private BundledMedia() { }

    /**
     * Where bundled files of a kind live, or null when there is no such folder.
     */
    @Nullable
    public static Path dir(final String... kind)
    {
        // Null covers a missing mod file, a lookup that throws, and a path that is not a
        // directory.
        Path path = resolve(kind);

        return path != null && Files.isDirectory(path) ? path : null;
    }

    /** A single bundled file, or null. */
    @Nullable
    public static Path file(final String... parts)
    {
        Path path = resolve(parts);

        return path != null && Files.isRegularFile(path) ? path : null;
    }

    @Nullable
    private static Path resolve(final String... parts)
    {
        try {
            // Null when no mod file has that id.
            IModFileInfo info = ModList.get().getModFileById("norvinor");

            if (info == null) return null;

            // `ROOT` first, then the given parts.
            String[] path = new String[parts.length + 1];
            path[0] = ROOT;
            System.arraycopy(parts, 0, path, 1, parts.length);

            return info.getFile().findResource(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Every file directly in a folder with one of the extensions, by name. */
    public static List<Path> list(@Nullable final Path folder, final String... extensions)
    {
        // Accepts null so a dir() result can be passed straight in.
        if (folder == null) return List.of();

        try (Stream<Path> stream = Files.list(folder)) {
            return stream
                .filter(file -> BundledMedia.hasExtension(file, extensions))
                .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                .toList();
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not list bundled media in {}: {}", folder, e.toString());

            return List.of();
        }
    }

    /** The lower-cased file name without its extension. */
    public static String stem(final Path file)
    {
        // "Theme.Song.OGG" gives "theme.song". A leading dot (dot == 0) keeps a name such as
        // ".ogg" whole.
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');

        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean hasExtension(final Path file, final String... extensions)
    {
        // The name is lower-cased, so extensions must be given lower-case and with their dot.
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);

        for (String extension : extensions) {
            if (name.endsWith(extension)) return true;
        }

        return false;
    }

    private static boolean isOgg(final Path file)
    {
        return hasExtension(file, ".ogg");
    }

    /**
     * Decoded audio. An OGG is decoded whole into memory.
     */
    public static AudioInputStream open(final Path file) throws Exception
    {
        if (isOgg(file)) {
            byte[] pcm;
            AudioFormat format;

            try (InputStream in = Files.newInputStream(file);
                 OggAudioStream decoder = new OggAudioStream(in)) {

                format = decoder.m_6206_();

                ByteBuffer all = decoder.m_83764_();

                // Copies out of the ByteBuffer, because the stream below needs a byte array.
                pcm = new byte[all.remaining()];
                all.get(pcm);
            }

            // Length is in frames, not bytes. For 16-bit stereo, with a frame size of 4, 400000
            // bytes is 100000 frames. Only decoded OGG goes through playable().
            return playable(new AudioInputStream(
                new ByteArrayInputStream(pcm), format, pcm.length / format.getFrameSize()));
        }

        // A file on another filesystem, such as inside the mod jar, cannot be
        // turned into a File, so it is read as a stream instead.
        if (file.getFileSystem() == FileSystems.getDefault()) {
            return AudioSystem.getAudioInputStream(file.toFile());
        }

        // AudioSystem's stream form needs mark and reset support to probe the format, and the
        // buffer gives that.
        return AudioSystem.getAudioInputStream(new BufferedInputStream(Files.newInputStream(file)));
    }

    /**
     * Converted to 16-bit signed PCM when this machine cannot open a clip in
     * the stream's own format and the conversion is supported.
     */
    private static AudioInputStream playable(final AudioInputStream input)
    {
        AudioFormat format = input.getFormat();

        // If a clip can take the format as it is, the stream is returned unchanged.
        if (AudioSystem.isLineSupported(new DataLine.Info(Clip.class, format))) return input;

        // Stands in for an unspecified rate or channel count, which AudioFormat reports as a
        // negative value.
        float rate = format.getSampleRate() > 0 ? format.getSampleRate() : 44100F;
        int channels = format.getChannels() > 0 ? format.getChannels() : 2;

        // Frame size is channels times 2 bytes, so stereo gives 4. The frame rate equals the
        // sample rate, and the bytes are little-endian.
        AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16,
            channels, channels * 2, rate, false);

        // If the conversion is unsupported, the original stream is returned and any failure is
        // left to the clip's open.
        if (!AudioSystem.isConversionSupported(target, format)) return input;

        NorviNorMod.LOG.info("Converting audio to {} so this machine can play it.", target);

        return AudioSystem.getAudioInputStream(target, input);
    }

    /**
     * The bytes of a WAV file. A WAV goes through untouched; an OGG is
     * decoded and written out as WAV.
     */
    public static byte[] readAsWav(final Path file) throws Exception
    {
        // Anything not ending in .ogg is returned byte for byte, whatever format it holds.
        if (!isOgg(file)) return Files.readAllBytes(file);

        try (AudioInputStream audio = open(file)) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            AudioSystem.write(audio, AudioFileFormat.Type.WAVE, out);

            return out.toByteArray();
        }
    }
}
