package com.norvinor.mod.client.voice;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.config.NorviNorConfig;

import java.util.Locale;

/**
 * The one decision point for "make this line sound like {@code Speed} or {@code Kai}".
 *
 * <p>Everything that wants a line spoken goes through here, and this throws away anything that is
 * not shaped like dialogue before it can be heard.
 */
public final class VoiceManager {
  private VoiceManager() {}

  /** The selected backend, read from config so it can change without a restart. */
  public static VoiceProvider selected() {
    return VoiceProvider.byName(NorviNorConfig.C.voiceProvider.get());
  }

  /**
   * Speaks a single line as one of the companions.
   *
   * @param line what will actually be said
   * @param forSpeed {@code true} for Speed, {@code false} for Kai
   */
  public static void speak(String line, boolean forSpeed) {
    speak(line, forSpeed, false);
  }

  /**
   * Speaks a single line as one of the companions, knowing whether it is a scripted line.
   *
   * <p>A scripted line is only ever played from a recorded clip; without one it stays silent and is
   * never synthesised.
   */
  public static void speak(String line, boolean forSpeed, boolean scripted) {
    if (line == null || line.isBlank()) return;
    // The refused text is logged in full.
    if (looksLikeMachineText(line)) {
      NorviNorMod.LOG.warn("Refused to speak non-dialogue text: {}", line);
      return;
    }

    NorviNorMod.LOG.info(
        "Speaking ({}{}): {}",
        forSpeed ? "Speed" : "Kai",
        scripted ? ", scripted" : "",
        line);

    // A scripted companion line is read from the file named after it, and one with no file is
    // answered with silence. Never a machine voice.
    if (scripted) {
      // Runs before the provider is read, so scripted lines play their clip even with NONE
      // selected.
      if (!LocalVoices.play(forSpeed, line)) {
        NorviNorMod.LOG.info(
            "No recording for the scripted line \"{}\" ({}); played silent rather than synthesised.",
            line,
            forSpeed ? "Speed" : "Kai");
      }
      return;
    }

    VoiceProvider provider = selected();
    if (provider == VoiceProvider.NONE) return;

    // Each companion's pitch is passed to TextToSpeech as a playback speed ratio.
    float pitch =
        (forSpeed
                ? NorviNorConfig.C.ttsPitchSpeed.get()
                : NorviNorConfig.C.ttsPitchKai.get())
            .floatValue();

    // HYBRID uses cloud speech when it is configured, otherwise a local clip.
    if (provider == VoiceProvider.HYBRID) {
      if (scripted && LocalVoices.play(forSpeed, line)) return;
      if (TextToSpeech.isConfigured()) {
        // With fallbackToClips set, a failed request plays a local clip of the line instead.
        TextToSpeech.speak(line, voiceName(forSpeed), pitch, forSpeed, true);
      } else {
        LocalVoices.play(forSpeed, line);
      }
      return;
    }

    // With cloud speech, a matching local clip may take precedence when the config prefers it.
    if (provider == VoiceProvider.CLOUD && NorviNorConfig.C.preferLocalClips.get()) {
      if (LocalVoices.play(forSpeed, line)) return;
    }

    // CLOUD counts as a success once the request is sent; a later failure is covered by the clip
    // fallback in TextToSpeech.
    if (attempt(provider, line, forSpeed, pitch)) return;

    // Otherwise try every other backend before giving up.
    for (VoiceProvider other : VoiceProvider.values()) {
      if (other != provider && other != VoiceProvider.NONE && attempt(other, line, forSpeed, pitch)) {
        return;
      }
    }
  }

  /** Try one backend once, reporting whether it actually produced a sound. */
  private static boolean attempt(VoiceProvider provider, String line, boolean forSpeed, float pitch) {
    // HYBRID is false because it was handled before any attempt.
    return switch (provider) {
      case REAL_CLIPS -> LocalVoices.play(forSpeed, line);
      case CLOUD -> {
        if (!TextToSpeech.isConfigured()) yield false;
        TextToSpeech.speak(line, voiceName(forSpeed), pitch, forSpeed, true);
        yield true;
      }
      case NONE -> false;
      case HYBRID -> false;
    };
  }

  /** The provider voice configured for one companion. */
  private static String voiceName(boolean forSpeed) {
    return forSpeed
        ? NorviNorConfig.C.ttsVoiceSpeed.get()
        : NorviNorConfig.C.ttsVoiceKai.get();
  }

  /**
   * Whether {@code provider} currently has anything it can actually say with: clips in the folder,
   * a configured cloud service, or either for the hybrid mode.
   */
  public static boolean isReady(VoiceProvider provider) {
    return switch (provider) {
      case REAL_CLIPS -> LocalVoices.has(false) || LocalVoices.has(true);
      case CLOUD -> TextToSpeech.isConfigured();
      // Silence needs nothing, so NONE is always ready.
      case NONE -> true;
      case HYBRID -> LocalVoices.has(false) || LocalVoices.has(true) || TextToSpeech.isConfigured();
    };
  }

  /** A short reason the provider cannot speak, or null when it can. */
  public static String whyNotReady(VoiceProvider provider) {
    if (isReady(provider)) return null;
    return switch (provider) {
      case REAL_CLIPS -> "No .wav clips yet. Put some in " + LocalVoices.folder(false);
      case CLOUD -> "Spoken replies are off, or no endpoint is set.";
      case NONE -> null;
      case HYBRID -> "Nothing here can speak: no clips and no cloud speech.";
    };
  }

  /**
   * Whether a string is code or documentation rather than dialogue: technical words, paths, or
   * text that is mostly not letters.
   */
  public static boolean looksLikeMachineText(String line) {
    String lower = line.toLowerCase(Locale.ROOT);

    // Matched as substrings, so "configure", "reinstall" and "downloaded" are refused too.
    String[] technical = {
      "piper", "onnx", "ollama", "api key", "endpoint", "localhost", "http", ".bat", ".exe", ".wav",
      ".json", "python", "pip install", "setup", "install", "download", "config", "traceback", "exception"
    };
    for (String word : technical) {
      if (lower.contains(word)) return true;
    }
    // A Windows path, POSIX path, or a file reference is never dialogue.
    if (line.matches(".*[A-Za-z]:\\\\.*")) return true;
    // Any backslash or double slash anywhere rejects the line.
    if (line.contains("//") || line.contains("\\")) return true;
    // The start of a path, not the separators generally: a line may legitimately contain "and/or"
    // and still be prose. An absolute path is unmistakable.
    if (line.trim().startsWith("/")) return true;

    // Dialogue is mostly words. Pure symbol strings are not.
    long letters = line.chars().filter(Character::isLetter).count();
    // E.g. "?!?!" has no letters and is refused; "Hi!" has 2 letters, 4 ≥ 3, so it passes. An
    // empty string passes too.
    return letters * 2 < line.length();
  }
}
