package com.norvinor.mod.ai;

/**
 * One place that knows about every provider this mod can speak to.
 */
public enum Provider {
    /**
     * Arguments, in order: label, chat endpoint and model, speech-to-text endpoint and model,
     * text-to-speech endpoint and model, default voice, voice list, Kai's voice, second voice,
     * needsKey. The three named voices appear in the list.
     */
    GROQ("Groq (free)",
            "https://api.groq.com/openai/v1/chat/completions", "groq/compound-mini",
            "https://api.groq.com/openai/v1/audio/transcriptions", "whisper-large-v3",
            "https://api.groq.com/openai/v1/audio/speech", "canopylabs/orpheus-v1-english",
            "troy", new String[]{"autumn", "diana", "hannah", "austin", "daniel", "troy"},
            "daniel", "austin",
            true),
    OPENAI("OpenAI (paid)",
            "https://api.openai.com/v1/chat/completions", "gpt-4o-mini",
            "https://api.openai.com/v1/audio/transcriptions", "whisper-1",
            "https://api.openai.com/v1/audio/speech", "gpt-4o-mini-tts",
            "onyx",
            new String[]{"alloy", "ash", "ballad", "coral", "echo", "fable", "onyx",
                    "nova", "sage", "shimmer"},
            "onyx", "ash",
            true),
    /**
     * No text-to-speech either, so every speech field is null, but a key is still needed.
     */
    OPENROUTER("OpenRouter",
            "https://openrouter.ai/api/v1/chat/completions", "meta-llama/llama-3.3-70b-instruct",
            // No speech-to-text endpoint here, so push-to-talk stays off.
            null, null,
            null, null, null, null, null, null,
            true),
    // Ollama and a custom endpoint get neither speech-to-text nor spoken replies.
    OLLAMA("Ollama (local)",
            "http://localhost:11434/v1/chat/completions", "llama3.2",
            null, null, null, null, null, null, null, null,
            false),
    /**
     * Everything is null, including the chat endpoint and model, and a key is needed.
     */
    CUSTOM("Custom (advanced)",
            null, null,
            null, null, null, null, null, null, null, null,
            true);

    /** The name on the button. */
    public final String label;
    /** Where to send a chat request, or {@code null}. */
    public final String chatEndpoint;
    /** A sensible chat model for that endpoint. */
    public final String chatModel;
    /** Where to send audio to be transcribed, or {@code null} if there is none. */
    public final String sttEndpoint;
    /** The speech-to-text model for that endpoint. */
    public final String sttModel;
    /** Where to send text to be spoken, or {@code null} if there is none. */
    public final String ttsEndpoint;
    /** The text-to-speech model for that endpoint. */
    public final String ttsModel;
    /** A voice that model provides. */
    public final String ttsVoice;
    /** The voices {@link #ttsModel} has. */
    public final String[] voices;
    /** The voice for Kai. */
    public final String voiceKai;
    /** A second voice from {@link #voices}. */
    public final String voiceSpeed;
    /** Whether the provider needs an API key. */
    public final boolean needsKey;

    Provider(String label, String chatEndpoint, String chatModel,
             String sttEndpoint, String sttModel, String ttsEndpoint, String ttsModel,
             String ttsVoice, String[] voices, String voiceKai, String voiceSpeed,
             boolean needsKey) {
        this.label = label;
        this.chatEndpoint = chatEndpoint;
        this.chatModel = chatModel;
        this.sttEndpoint = sttEndpoint;
        this.sttModel = sttModel;
        this.ttsEndpoint = ttsEndpoint;
        this.ttsModel = ttsModel;
        this.ttsVoice = ttsVoice;
        this.voices = voices;
        this.voiceKai = voiceKai;
        this.voiceSpeed = voiceSpeed;
        this.needsKey = needsKey;
    }

    /** Whether {@code voice} is one this provider's TTS model serves. */
    public boolean knowsVoice(String voice) {
        // Without a voice list, every voice is unknown. Case and surrounding spaces are ignored,
        // so " Onyx " matches "onyx".
        if (voices == null || voice == null || voice.isBlank()) return false;
        for (String v : voices) if (v.equalsIgnoreCase(voice.strip())) return true;
        return false;
    }

    /** Whether push-to-talk should exist at all -- not whether Kai can answer aloud. */
    public boolean supportsSpeechToText() {
        // Decided by the endpoint alone; sttModel is not looked at.
        return sttEndpoint != null;
    }

    /** Whether spoken replies exist. */
    public boolean supportsSpokenReplies() {
        return ttsEndpoint != null;
    }

    /** The provider a bare endpoint URL belongs to. */
    public static Provider detect(String chatEndpoint) {
        // A null or blank endpoint counts as CUSTOM.
        if (chatEndpoint == null || chatEndpoint.isBlank()) return CUSTOM;
        String e = chatEndpoint.toLowerCase();
        // Matching is by substring anywhere in the URL. The GROQ path holds "openai" but not
        // "openai.com", so it is not taken for OPENAI.
        if (e.contains("groq.com")) return GROQ;
        if (e.contains("openrouter.ai")) return OPENROUTER;
        if (e.contains("openai.com")) return OPENAI;
        if (e.contains("localhost") || e.contains("127.0.0.1")) return OLLAMA;
        return CUSTOM;
    }
}
