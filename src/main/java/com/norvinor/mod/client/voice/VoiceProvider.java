package com.norvinor.mod.client.voice;

/**
 * Which backend turns a companion line into something that is heard.
 *
 * <p>{@code HYBRID} combines real recordings with cloud speech for wording that has no recording.
 */
public enum VoiceProvider {
  /**
   * Saved config holds the constant name, so renaming a constant changes what old values resolve
   * to.
   */
  NONE("Off", "No voice. Lines appear as text only."),
  REAL_CLIPS("Real clips", "Your own .wav recordings, matched to what was said."),
  CLOUD("Cloud TTS", "OpenAI or Groq speech. Reads the exact words, uses your key."),
  HYBRID("Clips + speech", "Real voice on their catchphrases, cloud speech for anything invented.");

  public final String label;
  public final String description;

  VoiceProvider(String label, String description) {
    this.label = label;
    this.description = description;
  }

  /** Resolves a saved value, falling back to hybrid rather than to silence. */
  public static VoiceProvider byName(String name) {
    // Case-insensitive after trimming, e.g. " cloud " is CLOUD; null and unknown names become
    // HYBRID.
    if (name == null) return HYBRID;
    for (VoiceProvider provider : values()) {
      if (provider.name().equalsIgnoreCase(name.strip())) return provider;
    }
    return HYBRID;
  }
}
