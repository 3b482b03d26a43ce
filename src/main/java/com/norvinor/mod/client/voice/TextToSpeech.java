package com.norvinor.mod.client.voice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.ai.HttpClients;
import com.norvinor.mod.config.NorviNorConfig;

import java.io.ByteArrayInputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.client.Minecraft;

/**
 * Speaks lines through a cloud speech service and plays WAV audio locally.
 *
 * <p>When the service rejects a voice and lists the ones it offers, a replacement is picked,
 * remembered for the session and saved to config. Received audio is opened with the JDK's reader
 * first and parsed by hand only when that fails or reports no length.
 */
public final class TextToSpeech {
  /** After one failure we keep trying, but we stop writing a warning for every line. */
  private static boolean reportedFailure;

  /**
   * Voices we have already found out this service does not offer, so the request is not made twice.
   */
  private static final Map<String, String> REPLACED = new ConcurrentHashMap<>();
  /** The clip currently sounding, so a new line can cut in rather than talk over us. */
  private static volatile Clip current;
  /** The ambient clip currently playing, if any. */
  private static Clip ambient;
  /**
   * Reads a voice service's list out of an error message, e.g.
   * {@code voices are only: austin, daniel, troy, hannah, diana, autumn}.
   *
   * <p>Captures whatever sits in the brackets rather than matching known providers, so an unknown
   * service that phrases it the same way is handled too.
   */
  private static String offeredInstead(String error, String requested, boolean forSpeed) {
    // A null message means nothing to parse, so the caller logs the failure instead of retrying.
    if (error == null) return null;
    // The list must sit in square brackets somewhere after "voice" or "voices", e.g. "voice must
    // be one of [alloy, echo]" yields "alloy, echo".
    Matcher list =
        Pattern.compile("voices?[^\\[]*\\[([^\\]]+)]", Pattern.CASE_INSENSITIVE)
            .matcher(error);
    if (!list.find()) return null;

    List<String> voices = new ArrayList<>();
    // Splits on commas and whitespace; the next step strips quotes, so "'troy', \"ash\"" gives
    // troy and ash.
    for (String candidate : list.group(1).split("[,\\s]+")) {
      // Lowercased so it compares with the preferred names and the lowercase keys of REPLACED.
      candidate = candidate.replaceAll("[^A-Za-z0-9_-]", "").toLowerCase(Locale.ROOT);
      if (!candidate.isEmpty()) voices.add(candidate);
    }
    // If the rejected voice is in the list, the 400 was about something else, so there is no
    // retry. This also stops a retried voice from being retried again.
    if (voices.isEmpty() || voices.contains(requested.toLowerCase(Locale.ROOT))) return null;

    // Preferred substitutes per character, in order; otherwise the first voice offered.
    String[] preferred =
        forSpeed
            ? new String[] {"austin", "troy", "daniel", "ash", "echo"}
            : new String[] {"daniel", "troy", "austin", "onyx", "echo"};
    // Array order is priority: the first preferred name the service offers wins.
    for (String want : preferred) {
      if (voices.contains(want)) return want;
    }
    return voices.get(0);
  }

  /**
   * Remember the working voice in config, so the next line says the words rather than merely repeats
   * the error.
   */
  private static void rememberVoice(String wanted, String got, boolean forSpeed) {
    // Each setting is overwritten only while it still holds the rejected voice (any case), so a
    // different choice made since is kept.
    if (forSpeed && wanted.equalsIgnoreCase(NorviNorConfig.C.ttsVoiceSpeed.get())) {
      NorviNorConfig.C.ttsVoiceSpeed.set(got);
    }
    if (!forSpeed && wanted.equalsIgnoreCase(NorviNorConfig.C.ttsVoiceKai.get())) {
      NorviNorConfig.C.ttsVoiceKai.set(got);
    }
    // The general voice is replaced too when it matches, whichever companion asked.
    if (wanted.equalsIgnoreCase(NorviNorConfig.C.ttsVoice.get())) {
      NorviNorConfig.C.ttsVoice.set(got);
    }
    // One save after all changes.
    NorviNorConfig.SPEC.save();
  }

  private TextToSpeech() {}

  /** True when a service is configured. Requires no local files at all. */
  public static boolean isConfigured() {
    // No key is needed to count as configured; only the switch and a non-blank endpoint.
    return NorviNorConfig.C.ttsEnabled.get() && !NorviNorConfig.C.ttsEndpoint.get().isBlank();
  }

  /** Speak a line aloud. No-op (silently) when TTS is off or unconfigured. */
  public static void speak(String text) {
    speak(text, NorviNorConfig.C.ttsVoice.get(), 1.0f);
  }

  public static void speak(String text, String voice) {
    speak(text, voice, 1.0f);
  }

  /** Speak a line in a given voice, shifting pitch for that voice's character. */
  public static void speak(String text, String voice, float pitchRatio) {
    speak(text, voice, pitchRatio, false, false);
  }

  public static void speak(
      String text, String voice, float pitchRatio, boolean forSpeed, boolean fallbackToClips) {
    // Blank or null text returns before any request is built.
    if (!isConfigured() || text == null || text.isBlank()) return;
    String requested =
        voice == null || voice.isBlank() ? NorviNorConfig.C.ttsVoice.get() : voice;
    // Use whatever was last learned for this voice, so a new line does not have to find out again.
    final String spoken = REPLACED.getOrDefault(requested.toLowerCase(Locale.ROOT), requested);

    JsonObject body = new JsonObject();
    body.addProperty("model", NorviNorConfig.C.ttsModel.get());
    body.addProperty("voice", spoken);
    body.addProperty("input", text);
    // WAV is requested because playback only handles WAV, through open and parse.
    body.addProperty("response_format", "wav");

    HttpRequest.Builder request;
    // Resolving the endpoint can throw on a bad address; the line is then dropped without a
    // request.
    try {
      request =
          HttpRequest.newBuilder()
              .uri(HttpClients.resolve(NorviNorConfig.C.ttsEndpoint.get()))
              .timeout(Duration.ofSeconds(25))
              .header("Content-Type", "application/json")
              .header("User-Agent", "NorviNorMod/1.0 (Minecraft Forge)")
              .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8));
      String key = NorviNorConfig.C.ttsApiKey.get();
      // Falls back to the general AI key; with both blank, no Authorization header is sent.
      if (key.isBlank()) key = NorviNorConfig.C.aiApiKey.get();
      if (!key.isBlank()) request.header("Authorization", "Bearer " + key);
    } catch (Exception e) {
      NorviNorMod.LOG.warn("Voice address unusable: {}", e.toString());
      return;
    }

    // The callbacks run off the client thread, which is why config writes and clip playback are
    // handed to Minecraft.m_91087_().execute.
    HttpClients.get()
        .sendAsync(request.build(), HttpResponse.BodyHandlers.ofByteArray())
        .thenAccept(
            response -> {
              if (response.statusCode() / 100 != 2) {
                String error = message(response.body());

                // A 400 that lists the offered voices is retried once with one of them.
                String retryWith = response.statusCode() == 400
                    ? offeredInstead(error, spoken, forSpeed)
                    : null;
                if (retryWith != null) {
                  // Keyed by the voice actually sent, so later lines asking for it go straight to
                  // the replacement.
                  REPLACED.put(spoken.toLowerCase(Locale.ROOT), retryWith);
                  NorviNorMod.LOG.info(
                      "Voice '{}' is not offered by this service; using '{}'.", spoken, retryWith);
                  // Save the replacement on the client thread.
                  Minecraft.m_91087_().execute(() -> rememberVoice(spoken, retryWith, forSpeed));
                  // Same text and settings, new voice. A second 400 whose list includes retryWith
                  // returns null from offeredInstead and is not retried.
                  speak(text, retryWith, pitchRatio, forSpeed, fallbackToClips);
                  return;
                }

                NorviNorMod.LOG.warn(
                    "Speech request failed with HTTP {}: {}",
                    response.statusCode(),
                    error == null ? "no detail" : error);

                // Once per session, because the reason does not change but the reply arrives for
                // every line.
                reportOnce(error);

                // Fall back to a local clip of the line when asked to.
                if (fallbackToClips)
                  Minecraft.m_91087_().execute(() -> LocalVoices.play(forSpeed, text));
                return;
              }
              // The pitch ratio doubles as playback speed; level 1 means the configured volume
              // unchanged.
              play(response.body(), pitchRatio, 1f);
            })
        .exceptionally(
            e -> {
              // Only the exception class is logged.
              NorviNorMod.LOG.warn("Speech request errored: {}", e.getClass().getSimpleName());
              if (fallbackToClips) Minecraft.m_91087_().execute(() -> LocalVoices.play(forSpeed, text));
              return null;
            });
  }

  /**
   * Write the reason down, once: it does not change, and the operator only needs to read it once.
   */
  private static void reportOnce(String error) {
    // Once set, this stays true for the rest of the session.
    if (reportedFailure) return;
    reportedFailure = true;
    // The message includes the service's own words, which say exactly what to fix.
    NorviNorMod.LOG.warn("Cloud speech failed{}", error == null ? "" : ": " + error);
  }

  /**
   * Pull the human-readable reason out of an error reply, redacting anything key-shaped that a
   * service happens to echo back.
   */
  private static String message(byte[] body) {
    try {
      JsonObject err =
          JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
      // A JSON reply without "error" gives null, logged as "no detail".
      if (!err.has("error")) return null;
      JsonElement node = err.get("error");
      // Services disagree on whether `error` is the string or an object around it.
      String text =
          node.isJsonPrimitive() ? node.getAsString() : node.getAsJsonObject().get("message").getAsString();
      // Keeps the prefix and hides the rest, e.g. "sk-abcdefgh123" becomes "sk-<redacted>"; fewer
      // than 8 trailing characters are left as is.
      text = text.replaceAll("(?i)(gsk_|sk-)[A-Za-z0-9_-]{8,}", "$1<redacted>");
      // Keep log lines short.
      return text.length() > 200 ? text.substring(0, 197) + "..." : text;
    } catch (Exception e) {
      return null; // not JSON; say nothing rather than something wrong
    }
  }

  /**
   * Play WAV bytes locally, optionally pitch-shifted (speed >1 = higher/faster). Cuts off whatever
   * was speaking.
   */
  public static void playWav(byte[] wav, float speed) {
    play(wav, speed, 1f);
  }

  /**
   * Play a clip at a level chosen for the clip.
   *
   * <p>The gain is derived from the clip's own peak amplitude, so quiet files are raised.
   */
  public static void playWavLevelled(byte[] wav, float speed) {
    // The gain from levelFor multiplies the configured volume in play.
    play(wav, speed, levelFor(wav));
  }

  /** How loud a clip really is, as a gain. Measured, so it adapts when the file changes. */
  private static float levelFor(byte[] wav) {
    int peak = 0;
    // Scan rather than read every sample: 16-bit PCM after a 44-byte header, and this is on the
    // playback path.
    for (int i = 44; i < wav.length - 1; i += 32) {
      // Little-endian: high byte sign-extended, low byte unsigned.
      int sample = (short) ((wav[i + 1] << 8) | (wav[i] & 0xff));
      peak = Math.max(peak, Math.abs(sample));
    }
    // Files of 45 bytes or fewer never enter the loop, leave peak at 0 and play at 1.
    if (peak < 200) return 1f; // near silent files are not ours to fix

    // Raise towards about 89% of full scale, never lower, at most fourfold.
    return Math.max(1f, Math.min(4f, 29162.629f / peak));
  }

  /** True while the ambient clip is playing. */
  public static boolean isSpeaking() {
    // Looks only at the ambient clip, not at a spoken reply held in current.
    Clip clip = ambient;
    return clip != null && clip.isRunning();
  }

  /**
   * Start an ambient clip at the given volume. Returns whether anything began.
   */
  public static boolean playAmbient(Path file, float volume) {
    // Stops the previous ambient clip first, so it is never left playing untracked.
    stopAmbient();
    // Declared outside the try so the catch can close a clip that opened but failed later.
    Clip clip = null;
    try (AudioInputStream stream =
        AudioSystem.getAudioInputStream(file.toFile())) {
      clip = AudioSystem.getClip();
      clip.open(stream);
      if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
        FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        // At or below 0.001 the clip is muted at the control's minimum. Otherwise 0.5 gives about
        // -6 dB and 2.0 about +6 dB, then clamped to the control's range.
        float db = volume <= 0.001f ? gain.getMinimum() : (float) (20 * Math.log10(volume));
        gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
      }
      final Clip opened = clip;
      // Closes on any STOP, including the natural end, so the line is released without a
      // stopAmbient call.
      opened.addLineListener(
          event -> {
            if (event.getType() == LineEvent.Type.STOP) opened.close();
          });
      opened.start();
      ambient = opened;
      return true;
    } catch (Exception e) {
      if (clip != null) {
        try {
          clip.close();
        } catch (Exception ignored) {
          // already gone
        }
      }
      NorviNorMod.LOG.warn("Could not play ambience {}: {}", file.getFileName(), e.getClass().getSimpleName());
      return false;
    }
  }

  /** Stop the ambient clip. Safe to call when nothing is playing. */
  public static void stopAmbient() {
    // Cleared before stopping so isSpeaking turns false at once.
    Clip clip = ambient;
    ambient = null;
    if (clip != null) {
      try {
        clip.stop();
        clip.close();
      } catch (Exception ignored) {
        // already closed
      }
    }
  }

  /** Open bytes as audio, falling back to reading the header ourselves. */
  private static AudioInputStream open(byte[] wav) throws Exception {
    try {
      AudioInputStream direct =
          AudioSystem.getAudioInputStream(
              new ByteArrayInputStream(wav));
      // Accept it only if it knows how long the audio is. The JDK also returns "successfully"
      // with a stream reporting frame length 0x7fffffff when the header is odd, and that stream
      // plays nothing, which is the failure we are here to avoid. A header that admits it does
      // not know is better handled below than played badly.
      long frames = direct.getFrameLength();
      if (frames >= 0 && frames < Integer.MAX_VALUE) return direct;
    } catch (Exception ignored) {
      // real WAVs often carry a bad header size; fall through and read it ourselves
    }
    return parse(wav);
  }

  /**
   * Read the format and audio chunks directly, taking their sizes at face value and clamping to what
   * actually exists.
   */
  private static AudioInputStream parse(byte[] wav) throws Exception {
    // At least a full 44-byte header and the "RIFF" tag; chunk scanning starts after the 12-byte
    // RIFF header.
    if (wav.length < 44 || wav[0] != 'R' || wav[1] != 'I' || wav[2] != 'F' || wav[3] != 'F') {
      throw new UnsupportedAudioFileException("not a RIFF file");
    }
    AudioFormat format = null;
    int pos = 12;
    // Needs a whole 8-byte chunk header: 4-byte id and 4-byte size.
    while (pos + 8 <= wav.length) {
      String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
      // Unsigned 32-bit little-endian read into a long, so 0xffffffff stays positive and can be
      // recognised.
      long size = (wav[pos + 4] & 0xffL)
          | (wav[pos + 5] & 0xffL) << 8
          | (wav[pos + 6] & 0xffL) << 16
          | (wav[pos + 7] & 0xffL) << 24;
      int body = pos + 8;
      // A fmt chunk shorter than 16 bytes is skipped, leaving format null until another appears.
      if ("fmt ".equals(id) && body + 16 <= wav.length) {
        int channels = readShort(wav, body + 2);
        int rate = readInt(wav, body + 4);
        int bits = readShort(wav, body + 14);
        // Signed little-endian; frame size follows from bits and channels, e.g. 16 bits by 2
        // channels is 4 bytes.
        format = new AudioFormat(rate, bits, channels, true, false);
      } else if ("data".equals(id)) {
        if (format == null)
          throw new UnsupportedAudioFileException("data before fmt");
        int available = wav.length - body;
        // An all-ones size or one larger than what remains means "the rest of the array".
        int length =
            size == 0xffffffffL || size > available ? available : (int) size;
        // E.g. 48000 bytes at 2 bytes per frame is 24000 frames.
        int frames = length / format.getFrameSize();
        return new AudioInputStream(new ByteArrayInputStream(wav, body, length), format, frames);
      }
      if (size == 0xffffffffL) break; // cannot step past it, so stop rather than wander off
      // E.g. a size of 5 puts the next chunk at body + 6.
      pos = body + (int) size + ((size & 1) == 1 ? 1 : 0); // chunks are padded to even lengths
    }
    throw new UnsupportedAudioFileException("no data chunk");
  }

  /**
   * Little-endian with no bounds check; callers check the length first.
   */
  private static int readInt(byte[] b, int i) {
    return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
  }

  /**
   * Unsigned 16-bit result, 0 to 65535.
   */
  private static int readShort(byte[] b, int i) {
    return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
  }

  private static synchronized void play(byte[] wav, float speed, float level) {
    try {
      // Stops the previous reply first, so the new line cuts in. Synchronized, so two replies
      // finishing at once on HTTP threads play one after the other, each one stopping the last.
      stop();
      AudioInputStream source = shift(open(wav), speed);
      Clip clip = AudioSystem.getClip();
      clip.open(source);

      // Configured volume, scaled by the clip's level.
      float volume = NorviNorConfig.C.ttsVolume.get().floatValue() * level;
      if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
        FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        float db = volume <= 0.001f ? gain.getMinimum() : (float) (20 * Math.log10(volume));
        gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
      }

      // Closes when stopped by stop() as well as at the end.
      clip.addLineListener(
          event -> {
            if (event.getType() == LineEvent.Type.STOP) clip.close();
          });
      clip.start();
      // Set only after start, so a clip that failed to open is never stored.
      current = clip;
    } catch (Exception e) {
      NorviNorMod.LOG.warn("Could not play spoken reply: {}", e.getClass().getSimpleName());
    }
  }

  /** Raise or lower the sample rate to shift pitch without changing the audio bytes. */
  private static AudioInputStream shift(AudioInputStream in, float factor) {
    // Within 1% of normal, e.g. 1.005, the stream is returned untouched.
    if (Math.abs(factor - 1f) < 0.01f) return in;
    try {
      AudioFormat base = in.getFormat();
      // Only the rates change: 22050 Hz at 1.2 becomes 26460 Hz. The same bytes then play higher
      // and shorter, with the frame count kept.
      AudioFormat shifted =
          new AudioFormat(
              base.getEncoding(),
              base.getSampleRate() * factor,
              base.getSampleSizeInBits(),
              base.getChannels(),
              base.getFrameSize(),
              base.getFrameRate() * factor,
              base.isBigEndian());
      return new AudioInputStream(in, shifted, in.getFrameLength());
    } catch (Exception e) {
      return in; // fall back to normal pitch if shifting fails
    }
  }

  /** Stop any currently playing reply. */
  public static void stop() {
    // Cleared before stopping, so a play that starts meanwhile is not stopped by this call.
    Clip clip = current;
    current = null;
    if (clip != null) {
      try {
        clip.stop();
        clip.close();
      } catch (Exception ignored) {
        // already closed
      }
    }
  }
}
