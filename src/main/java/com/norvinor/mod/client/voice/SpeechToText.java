package com.norvinor.mod.client.voice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.ai.HttpClients;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.network.C2SSpeechPacket;
import com.norvinor.mod.network.ModNetwork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Speaks TO Kai: press a key, talk, and the sentence is sent to Kai exactly as if
 * someone had typed it.
 *
 * <h2>What is needed</h2>
 *
 * <p>This records the microphone and sends the audio, as a WAV file in a
 * multipart form together with the configured model name, to a
 * Whisper-compatible transcription address, and reads the {@code text} field of
 * the JSON reply.
 *
 * <h2>What a player is told</h2>
 *
 * <p>On the action bar, so the chat is left alone: listening, thinking, what was
 * heard, or that it failed.
 */
public final class SpeechToText {

    /** 16 kHz mono, 16-bit signed little-endian PCM. */
    private static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);

    /** The longest a person is allowed to hold the key down for. */
    private static final int MAX_SECONDS = 15;

    /**
     * getAndSet(false) in cancel and stopAndTranscribe means only one of them ever finishes a
     * given recording.
     */
    private static final AtomicBoolean RECORDING = new AtomicBoolean(false);
    private static final AtomicBoolean TRANSCRIBING = new AtomicBoolean(false);

    private static TargetDataLine line;
    private static ByteArrayOutputStream buffer;
    private static Thread captureThread;
    /** 0..1, read by the overlay to draw the meter. */
    private static volatile float level;

    private SpeechToText() {}

    public static boolean isRecording() {
        return RECORDING.get();
    }

    public static boolean isTranscribing() {
        return TRANSCRIBING.get();
    }

    /** How loud the last bit of audio was, for the on-screen meter. */
    public static float level() {
        return level;
    }

    /** Both the switch and an address have to be set before a key does anything. */
    public static boolean isConfigured() {
        return NorviNorConfig.C.sttEnabled.get()
                && !NorviNorConfig.C.sttEndpoint.get().isBlank();
    }

    // ── Pressing the key ────────────────────────────────────────────────────

    public static void start() {
        if (RECORDING.get() || !isConfigured()) {
            return;
        }
        try {
            DataLine.Info info = new DataLine.Info(
                    TargetDataLine.class, FORMAT);
            if (!AudioSystem.isLineSupported(info)) {
                notifyPlayer("gui.norvinor.voice.no_mic", ChatFormatting.RED);
                return;
            }
            // Honour the chosen microphone; a line always has to be open in the
            // format we ask for, and a specific mixer may not offer that.
            line = openLine(info);
            if (line == null) {
                notifyPlayer("gui.norvinor.voice.no_mic", ChatFormatting.RED);
                return;
            }
            // Opened in FORMAT explicitly, so the size and level maths below hold for whichever
            // mixer supplied the line.
            line.open(FORMAT);
            line.start();
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not open microphone: {}", e.getClass().getSimpleName());
            notifyPlayer("gui.norvinor.voice.no_mic", ChatFormatting.RED);
            return;
        }

        // The buffer exists before RECORDING turns true and before the capture thread starts.
        buffer = new ByteArrayOutputStream();
        RECORDING.set(true);
        notifyPlayer("gui.norvinor.voice.listening", ChatFormatting.AQUA);

        captureThread = new Thread(() -> {
            byte[] data = new byte[4096];
            // 16000 frames × 2 bytes × 15 s = 480,000 bytes. The check comes before each read, so
            // the buffer can pass this by up to one 4096-byte chunk. RECORDING stays true until
            // the key is released.
            long maxBytes = (long) (FORMAT.getSampleRate() * FORMAT.getFrameSize() * MAX_SECONDS);
            while (RECORDING.get() && buffer.size() < maxBytes) {
                int read = line.read(data, 0, data.length);
                if (read > 0) {
                    buffer.write(data, 0, read);
                    level = peak(data, read);
                }
            }
        }, "NorviNor-Mic");
        // Daemon, so a thread stuck in a read cannot keep the JVM alive at exit.
        captureThread.setDaemon(true);
        captureThread.start();
    }

    /** Stop recording and throw the audio away. */
    public static void cancel() {
        if (!RECORDING.getAndSet(false)) {
            return;
        }
        // Waits at most 500 ms for the capture loop before the line is closed.
        joinCapture();
        closeLine();
        buffer = null;
        level = 0;
    }

    /** Release the key: send what was said to Kai. */
    public static void stopAndSend() {
        stopAndTranscribe(text -> {
            if (text == null) {
                return;
            }
            // Someone may have dropped off while their words were still on their
            // way. Sending to a world that is no longer there is pointless.
            if (Minecraft.m_91087_().m_91403_() == null) {
                return;
            }
            ModNetwork.toServer(new C2SSpeechPacket(text));
        });
    }

    /**
     * Release and find out what was said, without sending anything.
     *
     * @param callback the heard text, or {@code null} if nothing was heard or it
     *                 failed — the reason has already been put on the action bar
     */
    public static void stopAndTranscribe(Consumer<String> callback) {
        if (!RECORDING.getAndSet(false)) {
            return;
        }
        joinCapture();
        closeLine();

        // Null-safe, so stopping with no buffer falls into the too-short path below.
        byte[] audio = buffer == null ? new byte[0] : buffer.toByteArray();
        buffer = null;
        level = 0;

        // Less than a third of a second is a misclick, not a sentence.
        if (audio.length < FORMAT.getFrameSize() * FORMAT.getSampleRate() / 3.0f) {
            notifyPlayer("gui.norvinor.voice.too_short", ChatFormatting.GRAY);
            callback.accept(null);
            return;
        }

        notifyPlayer("gui.norvinor.voice.thinking", ChatFormatting.GRAY);
        TRANSCRIBING.set(true);
        // The result is handed to the game thread, so messages and the callback never run on an
        // HTTP thread. transcribe() always completes normally, so TRANSCRIBING is always cleared.
        transcribe(toWav(audio)).thenAccept(text -> Minecraft.m_91087_().execute(() -> {
            TRANSCRIBING.set(false);
            if (text == null || text.isBlank()) {
                notifyPlayer("gui.norvinor.voice.failed", ChatFormatting.RED);
                callback.accept(null);
                return;
            }
            // Shown so that a misheard line can be spotted.
            notifyPlayer(Component.m_237110_("gui.norvinor.voice.heard", text)
                    .m_130940_(ChatFormatting.DARK_AQUA));
            callback.accept(text);
        }));
    }

    // ── Test microphone ─────────────────────────────────────────────────────

    private static final AtomicBoolean METERING = new AtomicBoolean(false);
    private static volatile TargetDataLine meterLine;

    public static boolean isMetering() {
        return METERING.get();
    }

    /** Open the microphone and measure it, without recording. For checking levels. */
    public static void startMeter() {
        // Refused while recording, so the two loops never read one line at once.
        if (METERING.get() || RECORDING.get()) {
            return;
        }
        try {
            meterLine = openLine(new DataLine.Info(
                    TargetDataLine.class, FORMAT));
            if (meterLine == null) {
                return;
            }
            meterLine.open(FORMAT);
            meterLine.start();
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not open microphone for testing: {}",
                    e.getClass().getSimpleName());
            return;
        }
        METERING.set(true);
        final TargetDataLine mic = meterLine;
        Thread t = new Thread(() -> {
            byte[] data = new byte[2048];
            // Reads only its own line, and ends once that line is stopped or replaced.
            while (METERING.get() && meterLine == mic) {
                int read = mic.read(data, 0, data.length);
                if (read > 0) {
                    level = peak(data, read);
                }
            }
        }, "NorviNor-MicTest");
        t.setDaemon(true);
        t.start();
    }

    public static void stopMeter() {
        if (!METERING.getAndSet(false)) {
            return;
        }
        if (meterLine != null) {
            meterLine.stop();
            meterLine.close();
            meterLine = null;
        }
        level = 0;
    }

    /** The chosen microphone, or the system default when none is chosen/found. */
    private static TargetDataLine openLine(DataLine.Info info)
            throws Exception {
        String wanted = NorviNorConfig.C.micDevice.get();
        if (!wanted.isBlank()) {
            for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
                // Names must match exactly. The first mixer with that name that supports the
                // format wins. Otherwise this falls back to the default, with a warning.
                if (mi.getName().equals(wanted)) {
                    Mixer mixer = AudioSystem.getMixer(mi);
                    if (mixer.isLineSupported(info)) {
                        return (TargetDataLine) mixer.getLine(info);
                    }
                }
            }
            NorviNorMod.LOG.warn("Microphone \"{}\" not found; using the system default",
                    wanted);
        }
        // Throws when no capture line exists at all, and callers treat that as no microphone.
        return (TargetDataLine) AudioSystem.getLine(info);
    }

    /** Names of the microphones available. */
    public static List<String> availableDevices() {
        DataLine.Info info =
                new DataLine.Info(TargetDataLine.class, FORMAT);
        List<String> out = new ArrayList<>();
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            try {
                if (AudioSystem.getMixer(mi).isLineSupported(info)) {
                    out.add(mi.getName());
                }
            } catch (Exception ignored) {
                // A mixer that cannot even be queried is not one you can speak into.
            }
        }
        return out;
    }

    /** Loudest sample in the last chunk, as 0..1. */
    private static float peak(byte[] pcm, int length) {
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // Little-endian: the low byte is masked to 0..255 and the high byte keeps the sign.
            // Math.abs of -32768 as an int gives 32768.
            int sample = Math.abs((short) (pcm[i] & 0xff | pcm[i + 1] << 8));
            if (sample > max) {
                max = sample;
            }
        }
        // 12000 counts as full scale on the meter. A peak of 6000 shows as 0.5, and anything at or
        // above 12000 clamps to 1.
        return Math.min(1.0f, max / 12000.0f);
    }

    private static void joinCapture() {
        try {
            if (captureThread != null) {
                captureThread.join(500);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void closeLine() {
        if (line != null) {
            line.stop();
            line.close();
            line = null;
        }
    }

    // ── Talking to the server ───────────────────────────────────────────────

    /** The raw PCM as a WAV file, which is what servers accept. */
    private static byte[] toWav(byte[] pcm) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             AudioInputStream ais = new AudioInputStream(
                     new ByteArrayInputStream(pcm), FORMAT,
                     pcm.length / FORMAT.getFrameSize())) {
            AudioSystem.write(ais, AudioFileFormat.Type.WAVE, out);
            return out.toByteArray();
        } catch (Exception e) {
            NorviNorMod.LOG.warn("Could not encode microphone audio: {}",
                    e.getClass().getSimpleName());
            // An empty result makes transcribe() complete with null, which the player sees as
            // "failed".
            return new byte[0];
        }
    }

    private static CompletableFuture<String> transcribe(byte[] wav) {
        if (wav.length == 0) {
            return CompletableFuture.completedFuture(null);
        }
        // The boundary changes with every request and must match the Content-Type header exactly.
        String boundary = "----NorviNor" + System.nanoTime();
        byte[] body = multipart(boundary, wav);

        HttpRequest.Builder request;
        try {
            request = HttpRequest.newBuilder()
                    .uri(HttpClients.resolve(NorviNorConfig.C.sttEndpoint.get()))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .header("Accept", "application/json")
                    .header("User-Agent", "NorviNorMod/1.0 (Minecraft Forge)")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body));
            // The AI key is reused for speech, and the header is sent only when a key is set.
            String key = NorviNorConfig.C.aiApiKey.get();
            if (!key.isBlank()) {
                request.header("Authorization", "Bearer " + key);
            }
        } catch (Exception e) {
            // A bad address must not throw on the game thread.
            NorviNorMod.LOG.warn("Speech address unusable: {}", e.toString());
            return CompletableFuture.completedFuture(null);
        }

        return HttpClients.get()
                .sendAsync(request.build(), HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Any status outside 200–299 counts as nothing heard.
                    if (response.statusCode() / 100 != 2) {
                        NorviNorMod.LOG.warn("Transcription failed with HTTP {}",
                                response.statusCode());
                        return null;
                    }
                    try {
                        JsonObject json = JsonParser.parseString(response.body())
                                .getAsJsonObject();
                        // A reply without "text", or one that is not a JSON object, gives null,
                        // which is the same as nothing heard.
                        return json.has("text")
                                ? json.get("text").getAsString().strip() : null;
                    } catch (Exception e) {
                        return null;
                    }
                })
                .exceptionally(e -> {
                    NorviNorMod.LOG.warn("Transcription errored: {}",
                            e.getClass().getSimpleName());
                    return null;
                });
    }

    private static byte[] multipart(String boundary, byte[] wav) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            String model = NorviNorConfig.C.sttModel.get();
            // Each part opens with "--boundary" and CRLF, with a blank line between its headers
            // and its content. The body ends with "--boundary--".
            out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write("Content-Disposition: form-data; name=\"model\"\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            out.write((model + "\r\n").getBytes(StandardCharsets.UTF_8));

            out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write("Content-Disposition: form-data; name=\"file\"; filename=\"speech.wav\"\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            out.write("Content-Type: audio/wav\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.write(wav);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return out.toByteArray();
        } catch (Exception e) {
            // A ByteArrayOutputStream never throws; this exists only for the compiler.
            return new byte[0];
        }
    }

    private static void notifyPlayer(String key, ChatFormatting colour) {
        notifyPlayer(Component.m_237115_(key).m_130940_(colour));
    }

    private static void notifyPlayer(Component message) {
        Minecraft mc = Minecraft.m_91087_();
        // With f_91074_ null the message is dropped, so failures in that state are only logged.
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(message, true);
        }
    }
}
