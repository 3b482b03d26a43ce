// Plain stand-in for Mojang's OggAudioStream, written from the mod's calls; not the real class.
// The OGG is decoded by Debian's oggdec (package vorbis-tools) into WAV, which Java Sound reads.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class OggAudioStream implements AutoCloseable {
    private final AudioFormat format;
    private final byte[] pcm;

    public OggAudioStream(InputStream in) throws IOException {
        Path ogg = Files.createTempFile("norvinor-", ".ogg");
        Path wav = Files.createTempFile("norvinor-", ".wav");
        try {
            Files.copy(in, ogg, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            Process p = new ProcessBuilder("oggdec", "-Q", "-o", wav.toString(), ogg.toString())
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("oggdec could not decode the OGG");
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(wav.toFile())) {
                format = audio.getFormat();
                pcm = audio.readAllBytes();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while decoding", e);
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(ogg);
            Files.deleteIfExists(wav);
        }
    }

    public AudioFormat m_6206_() {
        return format;
    }

    /** All the decoded PCM. */
    public ByteBuffer m_83764_() {
        return ByteBuffer.wrap(pcm);
    }

    /**
     * Here close does nothing, and the constructor has already decoded the whole file by running
     * oggdec. The real class decodes in-process as the data is read, and its close frees the
     * decoder and closes the input stream.
     */
    @Override
    public void close() {}
}
