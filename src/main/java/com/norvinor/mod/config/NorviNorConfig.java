/*
 * Declares every setting of the mod in one Forge configuration spec and keeps a typed handle for
 * each on a single shared instance. The static block runs the Forge builder over the
 * package-private constructor, which defines the entries section by section between matching push
 * and pop calls, and then hands back both that instance (C) and the finished spec (SPEC).
 * Everything else reads settings through C's handles, and each read reflects whatever Forge has
 * loaded into SPEC at that moment. setupVideo() is the only member that reworks a stored value
 * before handing it out; every other value is returned exactly as the file holds it, after Forge's
 * own range and type checks.
 */
package com.norvinor.mod.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The constructor is package-private and is called only by the builder in the static block, so C
 * is the one instance whose handles are bound to SPEC.
 */
public class NorviNorConfig {

    /**
     * The schema Forge checks the file against: each defineInRange bound and each list validator
     * below becomes part of it, and values that fail are corrected by Forge rather than reaching
     * the getters.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * Shared holder of the value handles; a handle's get() returns the current loaded value, so
     * callers should read it when needed rather than caching it at startup.
     */
    public static final NorviNorConfig C;

    static {
        // configure() first passes a fresh builder to the constructor, where all define calls
        // happen, and only then builds the spec, so no entry can be added after this line.
        Pair<NorviNorConfig, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(NorviNorConfig::new);
        // C and SPEC come from the same Pair, so the handles on C are guaranteed to belong to this
        // SPEC and not to some other build.
        C = pair.getLeft();
        SPEC = pair.getRight();
    }

    // Lapis
    public final ForgeConfigSpec.DoubleValue lapisEventChance;
    /**
     * Worded in its file comment as a share of lapis events rather than of lapis blocks; with both
     * defaults that reads as 0.35 × 0.08 = 0.028 of lapis blocks.
     */
    public final ForgeConfigSpec.DoubleValue lapisLoudShoutChance;

    // Diamond
    public final ForgeConfigSpec.DoubleValue diamondJumpscareChance;
    /**
     * Range 0..1000, so 0 is allowed and makes diamonds add nothing. With the defaults, 25
     * diamonds at 4 each reach the 100 of corruptionMax.
     */
    public final ForgeConfigSpec.IntValue corruptionPerDiamond;
    /**
     * Lower bound is 1, so the maximum can never be zero.
     */
    public final ForgeConfigSpec.IntValue corruptionMax;
    /**
     * Defined with its own comment inside the diamonds section, unlike the three entries above it,
     * which get no description in the file.
     */
    public final ForgeConfigSpec.DoubleValue diamondWhisperChance;

    // Random events
    public final ForgeConfigSpec.IntValue randomEventIntervalTicks;
    /**
     * Range 0..1; it is paired with nightMultiplier and randomEventIntervalTicks in the events
     * section.
     */
    public final ForgeConfigSpec.DoubleValue randomEventBaseChance;
    /**
     * Range starts at 1.0, so this can only keep or raise what it multiplies; with defaults, 0.10
     * × 2.25 gives 0.225. At the extremes, such as a base of 0.5 times 10, the product passes 1.0.
     */
    public final ForgeConfigSpec.DoubleValue nightMultiplier;
    public final ForgeConfigSpec.DoubleValue fakeNorviNorChance;
    public final ForgeConfigSpec.DoubleValue fakePlayerChance;
    public final ForgeConfigSpec.DoubleValue chatMessageChance;
    /**
     * The default of 0.0015 is the smallest chance in the events section.
     */
    public final ForgeConfigSpec.DoubleValue ultraRareJumpscareChance;

    // Boss
    public final ForgeConfigSpec.DoubleValue bossHealth;
    /**
     * Range 1..512, so at least one diamond is always required.
     */
    public final ForgeConfigSpec.IntValue diamondsRequiredForPeace;

    // Chance a rivalry between the two of them is settled by words rather than fists, 0..1
    public final ForgeConfigSpec.DoubleValue voiceFightChance;
    // Kai and Speed talking to each other in front of you rather than only to you
    public final ForgeConfigSpec.BooleanValue crossTalkEnabled;
    /**
     * The default of 1.0 means the chance roll never blocks on its own, which leaves
     * crossTalkEnabled as the practical switch.
     */
    public final ForgeConfigSpec.DoubleValue crossTalkChance;
    // Names, matched against the <Name> at the front of a chat line
    public final ForgeConfigSpec.ConfigValue<List<? extends String>> crossTalkOutsiders;

    // Natural lapis fields - his ground, where lapis is all that grows
    public final ForgeConfigSpec.BooleanValue naturalLapisFields;
    /**
     * Grid size in blocks, 300..10000. The default of 1200 gives one field per 1200 × 1200 cell,
     * i.e. one per 1,440,000 square blocks; the minimum of 300 would give one per 90,000.
     */
    public final ForgeConfigSpec.IntValue lapisFieldSpacing;
    // Kai is 20k faces and Speed 32k against a few hundred for a vanilla
    // mob, so the per-quad path is replaced by a model unpacked once.
    public final ForgeConfigSpec.BooleanValue fastMeshRendering;
    // Launch straight into the intro instead of Forge's red loading window.
    // Off by default; Forge reads it before any mod code runs.
    public final ForgeConfigSpec.BooleanValue skipForgeLoadingScreen;
    // Open the game full screen, once, after the intro plays. The same
    // toggle F11 uses. Off by default.
    public final ForgeConfigSpec.BooleanValue openFullscreen;
    // Whether the animated main menu replaces Minecraft's own.
    public final ForgeConfigSpec.BooleanValue customMainMenu;

    // Entry gate. Clicking a button and waiting is all it can ever prove;
    // YouTube's API does not report subscriptions.
    public final ForgeConfigSpec.ConfigValue<String> youtubeUrl;
    // Default target of the notebook's "Watch the setup video" button.
    public static final String SETUP_VIDEO = "https://video.example/setup";

    // A configured value equal to this is treated as unset and replaced by SETUP_VIDEO.
    private static final String SETUP_VIDEO_PLACEHOLDER = "https://channel.example/@ExampleStudio";

    /**
     * Its default in the file is SETUP_VIDEO itself, so an untouched file already yields the
     * default through setupVideo().
     */
    public final ForgeConfigSpec.ConfigValue<String> setupVideoUrl;

    // What the world will actually use, after the placeholder is caught.
    public String setupVideo() {
        // strip() removes leading and trailing whitespace, so a value of only spaces becomes empty
        // and falls through to the default on the next line.
        String chosen = setupVideoUrl.get().strip();
        // An empty value, or the placeholder in any letter case, returns SETUP_VIDEO. Anything
        // else is returned as typed after stripping, without any check that it is a valid address.
        if (chosen.isEmpty() || chosen.equalsIgnoreCase(SETUP_VIDEO_PLACEHOLDER)) return SETUP_VIDEO;
        return chosen;
    }
    /**
     * Boolean handle for whether the channel screen blocks play; its default and full description
     * are given where it is defined in the entry_gate section.
     */
    public final ForgeConfigSpec.BooleanValue requireEntryGate;
    // Seconds of tips shown after the player clicks subscribe, before
    // the way in opens.
    public final ForgeConfigSpec.IntValue entryCountdownSeconds;

    // AI
    public final ForgeConfigSpec.BooleanValue aiEnabled;
    /**
     * Free string: the spec only checks that it is a String, so a malformed address passes loading
     * unchanged.
     */
    public final ForgeConfigSpec.ConfigValue<String> aiEndpoint;
    public final ForgeConfigSpec.ConfigValue<String> aiModel;
    /**
     * Defaults to the empty string, and the file comment ties sending anything to this being set
     * along with aiEnabled.
     */
    public final ForgeConfigSpec.ConfigValue<String> aiApiKey;
    /**
     * Range 16..1000; aiThinkingTokens is described as added on top, so with both defaults and
     * thinking on the budget reads as 90 + 220 = 310.
     */
    public final ForgeConfigSpec.IntValue aiMaxTokens;
    /**
     * Range 2..60 seconds with a default of 12; the longer waits promised in the file comment
     * exceed this upper bound and so cannot come from this value alone.
     */
    public final ForgeConfigSpec.IntValue aiTimeoutSeconds;
    /**
     * Range 0..40; 0 is allowed, meaning no past exchanges are remembered.
     */
    public final ForgeConfigSpec.IntValue aiMemoryTurns;
    /**
     * At 20 ticks per second, the default of 40 is two seconds between calls for each player; 0
     * removes the gap.
     */
    public final ForgeConfigSpec.IntValue aiCooldownTicks;
    /**
     * 0 is a special case meaning no distance limit, not zero range.
     */
    public final ForgeConfigSpec.IntValue chatHearingRange;
    /**
     * Range 0.0..2.0, and the file comment advises staying below about 0.8 for small local models.
     */
    public final ForgeConfigSpec.DoubleValue aiTemperature;
    public final ForgeConfigSpec.BooleanValue aiThinking;
    public final ForgeConfigSpec.IntValue aiThinkingTokens;
    public final ForgeConfigSpec.BooleanValue ambientTalk;
    public final ForgeConfigSpec.BooleanValue aiAnswersEverything;
    /**
     * Off by default, so a failed AI call produces no line at all unless this is turned on.
     */
    public final ForgeConfigSpec.BooleanValue fallbackToScriptedLines;

    // Speech to text
    public final ForgeConfigSpec.BooleanValue sttEnabled;
    /**
     * Plain string like aiEndpoint; any value is accepted by the spec.
     */
    public final ForgeConfigSpec.ConfigValue<String> sttEndpoint;
    public final ForgeConfigSpec.ConfigValue<String> sttModel;
    /**
     * Blank means the system default input device, per its file comment.
     */
    public final ForgeConfigSpec.ConfigValue<String> micDevice;

    // Calm world
    public final ForgeConfigSpec.BooleanValue suppressVanillaMonsters;
    /**
     * Range 1..4096, so peace always needs at least one lapis.
     */
    public final ForgeConfigSpec.IntValue lapisForPeace;

    // Network
    public final ForgeConfigSpec.ConfigValue<String> proxyMode;
    public final ForgeConfigSpec.ConfigValue<String> proxyHost;
    /**
     * Default 0, which is inside the 0..65535 range; the section comment ties host and port to the
     * manual mode.
     */
    public final ForgeConfigSpec.IntValue proxyPort;

    // Text to speech
    public final ForgeConfigSpec.BooleanValue ttsEnabled;
    public final ForgeConfigSpec.ConfigValue<String> ttsEndpoint;
    public final ForgeConfigSpec.ConfigValue<String> ttsModel;
    /**
     * Like proxyMode, a free string with documented values (follow, local, custom) that the spec
     * itself does not restrict.
     */
    public final ForgeConfigSpec.ConfigValue<String> speechService;
    /**
     * Blank by default; the file comment says blank means aiApiKey is reused.
     */
    public final ForgeConfigSpec.ConfigValue<String> ttsApiKey;
    public final ForgeConfigSpec.ConfigValue<String> ttsVoice;
    public final ForgeConfigSpec.ConfigValue<String> ttsVoiceKai;
    public final ForgeConfigSpec.ConfigValue<String> ttsVoiceSpeed;
    /**
     * Free string with default HYBRID; the spec does not limit it to the four upper-case names
     * listed in the section comment.
     */
    public final ForgeConfigSpec.ConfigValue<String> voiceProvider;
    public final ForgeConfigSpec.BooleanValue preferLocalClips;
    public final ForgeConfigSpec.DoubleValue ttsPitchKai;
    /**
     * Both pitch values share the range 0.5..1.5, so neither can be more than halved or raised by
     * half.
     */
    public final ForgeConfigSpec.DoubleValue ttsPitchSpeed;
    /**
     * Range 0.0..1.0, so this can lower or mute the voice but never raise it past its full level.
     */
    public final ForgeConfigSpec.DoubleValue ttsVolume;

    /**
     * Builds the file layout. Each push opens a named section and each pop closes it, and every
     * section here is closed before the next opens so the nesting stays one level deep. A
     * b.comment(...) call attaches its text to the next entry defined, so the multi-line blocks
     * below describe the first value after them, not the section as a whole.
     */
    NorviNorConfig(ForgeConfigSpec.Builder b) {
        b.push("lapis");
        lapisEventChance = b.comment("Chance a mined/found lapis block triggers ANY La Peace event.")
            .defineInRange("lapisEventChance", 0.35, 0.0, 1.0);
        lapisLoudShoutChance = b.comment("Chance a lapis event is the very loud 'LA PEACE!' shout.")
            .defineInRange("lapisLoudShoutChance", 0.08, 0.0, 1.0);
        b.pop();

        b.push("diamonds");
        // No comment precedes these three entries, so they appear in the file with only their
        // ranges.
        diamondJumpscareChance = b.defineInRange("diamondJumpscareChance", 0.45, 0.0, 1.0);
        corruptionPerDiamond = b.defineInRange("corruptionPerDiamond", 4, 0, 1000);
        corruptionMax = b.defineInRange("corruptionMax", 100, 1, 10000);
        diamondWhisperChance = b.comment("Chance per check that a player near buried diamonds hears 'diamond...'.")
            .defineInRange("diamondWhisperChance", 0.02, 0.0, 1.0);
        b.pop();

        b.push("events");
        // Range 20..24000 ticks, one second up to one full Minecraft day; the default of 200 is
        // ten seconds.
        randomEventIntervalTicks = b.comment("How often the event manager rolls for each player.")
            .defineInRange("randomEventIntervalTicks", 200, 20, 24000);
        randomEventBaseChance = b.defineInRange("randomEventBaseChance", 0.10, 0.0, 1.0);
        nightMultiplier = b.defineInRange("nightMultiplier", 2.25, 1.0, 10.0);
        fakeNorviNorChance = b.defineInRange("fakeNorviNorChance", 0.30, 0.0, 1.0);
        fakePlayerChance = b.defineInRange("fakePlayerChance", 0.010, 0.0, 1.0);
        chatMessageChance = b.defineInRange("chatMessageChance", 0.06, 0.0, 1.0);
        ultraRareJumpscareChance = b.defineInRange("ultraRareJumpscareChance", 0.0015, 0.0, 1.0);
        b.pop();

        b.push("boss");
        // Range 20.0..4000.0 with a default of 300.0.
        bossHealth = b.defineInRange("bossHealth", 300.0, 20.0, 4000.0);
        diamondsRequiredForPeace = b.comment("Diamonds that must be burned after the boss for TRUE PEACE.")
            .defineInRange("diamondsRequiredForPeace", 16, 1, 512);
        b.pop();

        b.push("lapis_fields");
        // This block attaches to naturalLapisFields, the next value defined, so the explanation of
        // spacing sits above that toggle rather than above lapisFieldSpacing.
        b.comment(
            "The open stretches of lapis - his ground, where nothing but lapis grows.",
            "",
            "A real biome would need TerraBlender, which every player would then have",
            "to install. Instead the world is divided into a grid and each cell gets",
            "one field, positioned from the world seed, painted onto whatever terrain",
            "is there when somebody walks near. Same seed, same fields.",
            "",
            "spacing is the grid size in blocks: larger means rarer and further apart.",
            "1200 puts one roughly every kilometre."
        );
        naturalLapisFields = b.define("naturalLapisFields", true);
        lapisFieldSpacing = b.defineInRange("lapisFieldSpacing", 1200, 300, 10000);
        b.pop();

        b.push("rendering");
        // Attaches to fastMeshRendering, defined right after it.
        b.comment(
            "Kai and Speed are built from 20,000 and 32,500 faces, against a few hundred",
            "for a vanilla mob. Drawing that through Minecraft's ordinary per-quad path",
            "allocates several objects per face EVERY FRAME, which is the single largest",
            "cost this mod adds to your frame time.",
            "",
            "With this on, each model is unpacked once and every frame after that is a",
            "plain loop with no allocation. The models themselves are untouched: same",
            "geometry, same textures, same lighting. Turn it off only if they render",
            "wrongly on your machine, and please say so if they do."
        );
        fastMeshRendering = b.define("fastMeshRendering", true);
        b.comment(
            "Turns off the red Forge loading window so the game goes straight to the",
            "intro. Takes effect from the launch after this one, because Forge reads",
            "its own setting before any mod is loaded.",
            "",
            "Forge notes that disabling it also disables some newer GL features, which",
            "a small number of mods rely on. Set this to false if anything else in the",
            "pack starts rendering oddly."
        );
        // Off by default; its file comment says the change only shows from the next launch.
        skipForgeLoadingScreen = b.define("skipForgeLoadingScreen", false);
        b.comment(
            "Opens the game full screen, once, on the launch after the intro plays.",
            "",
            "OFF BY DEFAULT. The mod's opening is a video, and a video in a small window on",
            "a desktop is a video somebody is watching by accident. But taking over",
            "somebody else's screen uninvited is not the mod's decision to make.",
            "Turn it on for yourself if you are recording. It is the same toggle F11 uses,",
            "so it is remembered in your own options afterwards and can be turned off",
            "there or here."
        );
        openFullscreen = b.define("openFullscreen", false);
        // Attaches to customMainMenu; the file comment notes the entry gate works either way.
        b.comment(
            "Replaces the main menu with the mod's animated one.",
            "",
            "Turn this off to keep the menu you already have. Mods whose whole job is the",
            "main menu - Essential and the like - put their own screen there, and two mods",
            "cannot both own it. The mod only ever replaces Minecraft's own menu now and",
            "leaves anybody else's alone, so this is for when you would rather have the",
            "plain one back.",
            "",
            "The entry gate does not depend on this and still works with it off."
        );
        customMainMenu = b.define("customMainMenu", true);
        b.pop();

        b.push("rivalry");
        b.comment(
            "When Kai and Speed fall out over a diamond they can settle it two ways.",
            "",
            "A shouting match costs nobody any health: they stand off and trade lines",
            "the AI writes on the spot, and whoever shouts hardest wins. A brawl is the",
            "old behaviour, where they actually hit each other.",
            "",
            "1.0 is always words, 0.0 is always fists. A shouting match also needs the AI",
            "configured and a player near enough to hear it; without both, they brawl."
        );
        // 0.65 leans toward words. The file comment adds that the AI and a nearby player are also
        // needed, so the real share of shouting matches can be lower.
        voiceFightChance = b.defineInRange("voiceFightChance", 0.65, 0.0, 1.0);
        b.comment(
            "Whether Kai and Speed answer each other instead of only answering you.",
            "",
            "Ask one of them something with the other standing nearby and the pair of",
            "them carry it on between themselves for a few lines while you listen.",
            "Nothing they say in that conversation is aimed at you. Characters from",
            "other mods are picked up the same way when they speak near you: ours",
            "answer them, since their lines are not ours to write.",
            "",
            "Needs the AI configured. Costs one request per line, so it is held behind",
            "a chance roll and a quiet spell rather than firing after every question."
        );
        crossTalkEnabled = b.define("crossTalkEnabled", true);
        // Range 0..1 with a default of 1.0.
        crossTalkChance = b.defineInRange("crossTalkChance", 1.0, 0.0, 1.0);
        b.comment(
            "Characters from other mods that ours will answer when they speak nearby.",
            "",
            "Names are matched against the <Name> at the front of a chat line, and only",
            "names that are not an online player count. Add a name and ours start",
            "answering him; empty the list and they only answer each other."
        );
        // The path is a single element, so it lands inside the rivalry section. The default
        // supplier gives a one-name list, and the validator accepts an element only if it is a
        // String that is not blank. AllowEmpty makes an empty list valid, which the comment above
        // describes as answering only each other.
        crossTalkOutsiders = b.defineListAllowEmpty(
            List.of("crossTalkOutsiders"),
            () -> List.of("Verity"),
            o -> o instanceof String s && !s.isBlank());
        b.pop();

        b.push("entry_gate");
        // The default carries a query string, so it does not equal SETUP_VIDEO_PLACEHOLDER
        // exactly, even though it starts the same way.
        youtubeUrl = b.comment("Channel opened when the player clicks the button.")
            .define("youtubeUrl", "https://channel.example/@ExampleStudio?sub_confirmation=1");
        // The stored value may be anything; readers should go through setupVideo(), which
        // substitutes the default for an empty value or the placeholder.
        setupVideoUrl = b.comment(
                "Opened by the 'Watch the setup video' button on the notebook's first page.",
                "",
                "Nobody can talk to Kai or Speed until the AI behind them is set up, and that",
                "is the one part of this mod a player cannot work out from inside the game.",
                "Point this somewhere else only if you want players sent to your own guide.")
            .define("setupVideoUrl", SETUP_VIDEO);
        // The comment states the check runs on the player's own machine and records only a click
        // and a wait.
        requireEntryGate = b.comment(
                "Whether the channel screen BLOCKS play until it is acknowledged.",
                "",
                "On by default: the screen is shown once per installation, before the first",
                "world, and the flag is kept both on the client and on the server so a player",
                "who has not seen it gets no mod content either way.",
                "",
                "Be clear about what it is. YouTube removed subscription checking from its API",
                "in 2020, precisely to stop mods gating on it, so nothing here can tell whether",
                "anyone actually subscribed - only whether they clicked the button and waited.",
                "The check also runs on the player's own machine, so deleting one file walks",
                "past it. It is a request with a locked door in front of it, not a verification.",
                "Set to false to let everyone straight in.")
            .define("requireEntryGate", true);
        // Range 0..600; 0 is allowed and means no tips are shown before the way in opens.
        entryCountdownSeconds = b.comment("Seconds of tips shown after clicking subscribe, before the way in opens.")
            .defineInRange("entryCountdownSeconds", 12, 0, 600);
        b.pop();

        b.push("ai");
        b.comment(
            "Lets La Peace actually converse instead of picking from a line pool.",
            "",
            "OFF BY DEFAULT. Turning this on sends the player's chat messages, plus a short",
            "summary of world state, to whatever endpoint you configure below. Nothing is",
            "sent anywhere until you set both aiEnabled=true and your own apiKey.",
            "",
            "Any OpenAI-compatible /chat/completions endpoint works. For a free, fully local",
            "setup with no key and no data leaving your machine, run Ollama or LM Studio and",
            "point aiEndpoint at http://localhost:11434/v1/chat/completions.",
            "",
            "With Ollama, aiModel must be the name exactly as `ollama list` prints it, tag",
            "and all: llama3.2:3b, not llama3.2. Without the tag Ollama looks for :latest,",
            "which is a model you have not pulled, and answers 'model not found'."
        );
        // Off by default, so no chat is sent anywhere on a fresh install.
        aiEnabled = b.define("aiEnabled", false);
        aiEndpoint = b.define("aiEndpoint", "https://api.groq.com/openai/v1/chat/completions");
        aiModel = b.define("aiModel", "groq/compound-mini");
        // Empty default; the file comment commits to it never being logged.
        aiApiKey = b.comment("Your own key. Stored locally, sent only to aiEndpoint, never logged.")
            .define("aiApiKey", "");
        aiMaxTokens = b.defineInRange("aiMaxTokens", 90, 16, 1000);
        // The comment describes longer waits that the 2..60 range cannot hold, so they do not come
        // from this value alone.
        aiTimeoutSeconds = b.comment(
                "How long to wait for a reply. A model on this machine is given at least 120",
                "seconds whatever is set here: the first question of the session makes it read",
                "gigabytes off the disk before answering, and cutting that off looks exactly",
                "like the server not running.",
                "",
                "A model that reasons before answering - gpt-oss, Qwen 3, DeepSeek R1 - gets at",
                "least 45, for the same reason: the thinking takes real time to write out.")
            .defineInRange("aiTimeoutSeconds", 12, 2, 60);
        aiMemoryTurns = b.comment("How many past exchanges he remembers per player.")
            .defineInRange("aiMemoryTurns", 6, 0, 40);
        aiCooldownTicks = b.comment("Minimum ticks between AI calls per player. Guards your bill.")
            .defineInRange("aiCooldownTicks", 40, 0, 6000);
        // The file comment makes 0 mean he always hears, so the scale is not continuous at zero.
        chatHearingRange = b.comment("How close he must be to hear you. 0 means he always hears.")
            .defineInRange("chatHearingRange", 32, 0, 256);
        // This thinking-mode block attaches to aiThinking, the next value defined.
        b.comment(
                "THINKING MODE.",
                "",
                "Lets the model work the answer out before it speaks. Replies are better",
                "and noticeably slower, and the reasoning is stripped before anything is",
                "shown or read aloud - the player only ever sees the final line.",
                "",
                "Worth it on a small local model, which is where the difference is",
                "largest. Turn it off if they take too long to answer.");
        aiThinking = b.define("aiThinking", false);
        // Range 0..2000; the extra is meant only for when aiThinking is on.
        aiThinkingTokens = b.comment("Extra tokens allowed for the thinking, on top of aiMaxTokens.")
            .defineInRange("aiThinkingTokens", 220, 0, 2000);
        // Defined after aiThinking even though its field is declared before it; this definition
        // order is the order within the ai section.
        aiTemperature = b.comment(
                "How loose the writing is. Small local models turn anything above about",
                "0.8 into pretty nonsense that never answers the question; large models",
                "can take more. Lower this first if their replies drift.")
            .defineInRange("aiTemperature", 0.65, 0.0, 2.0);
        ambientTalk = b.comment(
                "Lets them start conversations instead of only answering them. Now and",
                "then, a character standing near you remarks on what you are actually",
                "doing - what is in your hand, how hurt you are, how deep you are.",
                "",
                "Still nothing scripted: the observation comes from the world and the",
                "line is written fresh. Costs an occasional request.")
            .define("ambientTalk", true);
        // On by default, so every message costs one request once the AI is enabled.
        aiAnswersEverything = b.comment(
                "When on, every message a player sends is answered by the AI rather than by a",
                "scripted line. Costs one request per message.")
            .define("aiAnswersEverything", true);
        fallbackToScriptedLines = b.comment(
                "If the AI fails or is unreachable, fall back to a scripted line instead of",
                "saying nothing. Turn off to make failures obvious while you are setting up.")
            .define("fallbackToScriptedLines", false);
        b.pop();

        b.push("speech_to_text");
        // This one-line comment attaches to sttEnabled below.
        b.comment("Push-to-talk. Captures your microphone only while the key is held.");
        // On by default, unlike aiEnabled.
        sttEnabled = b.define("sttEnabled", true);
        sttEndpoint = b.define("sttEndpoint", "https://api.groq.com/openai/v1/audio/transcriptions");
        sttModel = b.define("sttModel", "whisper-large-v3");
        // Empty default, meaning the system default device.
        micDevice = b.comment("Input device name. Blank uses the system default.")
            .define("micDevice", "");
        b.pop();

        b.push("calm_world");
        // Attaches to suppressVanillaMonsters; spawn eggs and spawners are stated to be
        // unaffected.
        b.comment(
                "Vanilla monsters undercut the premise: a creeper behind you is noise,",
                "not a sighting. With this on nothing hostile spawns naturally except",
                "this mod's own characters. Spawn eggs and spawners still work.");
        suppressVanillaMonsters = b.define("suppressVanillaMonsters", true);
        // Range 1..4096 with a default of 64.
        lapisForPeace = b.comment("Lapis given to La Peace before the world turns truly peaceful.")
            .defineInRange("lapisForPeace", 64, 1, 4096);
        b.pop();

        b.push("network");
        // Attaches to proxyMode below; the four mode names in it are only documentation, since
        // proxyMode accepts any string.
        b.comment(
                "Some providers block whole regions at their CDN, which looks identical to a",
                "rejected key: a bare 403 Forbidden. If your browser reaches the provider but",
                "the game does not, you are almost certainly behind a proxy that Minecraft is",
                "not inheriting. Set this to route the mod through it.",
                "",
                "auto   - use HTTP(S)_PROXY environment variables, then the system proxy",
                "vpn    - find whatever tunnel is already running on this machine",
                "manual - use proxyHost and proxyPort below",
                "none   - always connect directly",
                "",
                "vpn is the one to pick if you are blocked and do not know your own port. It",
                "looks for the ports v2rayN, Nekoray, Clash and the others listen on, and uses",
                "the first one answering. Turn your VPN on before the game, or reopen the K",
                "screen after, so there is something to find.");
        proxyMode = b.define("proxyMode", "auto");
        // Used together with proxyPort in the manual mode.
        proxyHost = b.define("proxyHost", "127.0.0.1");
        // Default 0 within 0..65535; a manual host with port 0 is allowed by the spec.
        proxyPort = b.defineInRange("proxyPort", 0, 0, 65535);
        b.pop();

        b.push("text_to_speech");
        // Attaches to ttsEnabled on the next line.
        b.comment(
                "A real voice for their AI replies, instead of the built-in Windows one.",
                "",
                "Optional. With nothing set here they still speak, using the voice that",
                "ships with Windows - no key, no account, no setup. This is for when you",
                "want them to sound like people rather than like a computer.",
                "",
                "Set up with Groq, which has a free tier and is the fastest of the lot:",
                "  1. Make a key at console.groq.com/keys",
                "  2. Paste it into ttsApiKey below",
                "  3. Set ttsEnabled = true",
                "",
                "Any OpenAI-compatible speech endpoint works; only the three values below",
                "change. Requests are sent in the background, so a slow reply never holds",
                "up the game - the line simply arrives a moment later.");
        // Defaults to true, while step 3 of the comment above asks the user to set it.
        ttsEnabled = b.define("ttsEnabled", true);
        ttsEndpoint = b.comment("Groq by default. OpenAI: https://api.openai.com/v1/audio/speech")
            .define("ttsEndpoint", "https://api.groq.com/openai/v1/audio/speech");
        ttsModel = b.comment("Groq: canopylabs/orpheus-v1-english.  OpenAI: gpt-4o-mini-tts")
            .define("ttsModel", "canopylabs/orpheus-v1-english");
        // Empty by default; the comment says blank means aiApiKey is reused.
        ttsApiKey = b.comment(
                "Key for the speech service. Leave blank to reuse aiApiKey, which is",
                "right when the same account does both - a Groq key covers chat and",
                "speech together. Stored locally, sent only to ttsEndpoint, never logged.")
            .define("ttsApiKey", "");
        // Used when a character has no voice of its own, per its comment.
        ttsVoice = b.comment("Fallback voice, used when a character has none set.")
            .define("ttsVoice", "daniel");
        // Same default as ttsVoice; the valid names depend on the provider, and the spec accepts
        // any string.
        ttsVoiceKai = b.comment(
                "Kai's voice. Which names work depends on the provider:",
                "  OpenAI - alloy, ash, ballad, coral, echo, fable, onyx, nova, sage, shimmer",
                "  Groq   - autumn, diana, hannah, austin, daniel, troy")
            .define("ttsVoiceKai", "daniel");
        // Pick a different one so the two of them are told apart.
        ttsVoiceSpeed = b.comment("Speed's voice. Pick a brighter one so the two are told apart.")
            .define("ttsVoiceSpeed", "austin");
        // Attaches to speechService, defined on the next line.
        b.comment(
                "WHERE THE SPEECH SERVICE IS. Set from the K screen, under Speech service.",
                "",
                "follow - the same service as the chat, which is right for Groq and OpenAI",
                "local  - a speech server running on this machine, at the addresses above",
                "custom - addresses typed by hand, for any other service",
                "",
                "Anything that speaks OpenAI's audio API works, local servers included.",
                "Nothing is downloaded or installed by this mod: a local server is something",
                "you choose to run yourself.");
        speechService = b.define("speechService", "follow");
        // Where their voice comes from, separately from who writes them.
        b.comment(
                "WHERE THEIR VOICE COMES FROM.",
                "",
                "This has nothing to do with which AI writes the words. Ollama, Groq,",
                "OpenRouter and anything else all speak through whatever is chosen here.",
                "",
                "REAL_CLIPS - your own .wav recordings from norvinor-voices, matched to",
                "             what was said. The only option that sounds like the real",
                "             character, at the cost of not being word for word.",
                "CLOUD      - OpenAI or Groq speech. Reads the exact words in a stock",
                "             voice, one request per line, uses your key.",
                "HYBRID     - their real recorded voice on their fixed lines; for what the",
                "             AI invents, cloud speech if a key is set, else the closest",
                "             real clip, else text only.",
                "NONE       - silent; lines appear as text only.",
                "",
                "If the chosen one is not set up, the others are tried rather than the",
                "line being dropped.");
        // Upper-case default; the spec checks only that it is a String, not that it is one of the
        // four listed names.
        voiceProvider = b.define("voiceProvider", "HYBRID");
        b.comment(
                "Kept for the old behaviour: with voiceProvider = CLOUD, this still lets",
                "a matching recording win over the synthetic reading of the same line."
        );
        // The file comment says this matters only when voiceProvider is CLOUD.
        preferLocalClips = b.define("preferLocalClips", true);
        // The pitch comment attaches to ttsPitchKai only; ttsPitchSpeed and ttsVolume get none.
        b.comment(
                "Pitch, applied on top of the voice. No text-to-speech service sells a Kai",
                "Cenat or a Speed voice, so the closest you get without cloning one of your",
                "own is a voice of roughly the right age shifted to the right register.",
                "Below 1.0 is deeper and slower, above is higher and faster.");
        // 0.94 is slightly below 1.0, which the comment describes as deeper and slower.
        ttsPitchKai = b.defineInRange("ttsPitchKai", 0.94d, 0.5d, 1.5d);
        // 1.08 is slightly above 1.0, which the comment describes as higher and faster.
        ttsPitchSpeed = b.defineInRange("ttsPitchSpeed", 1.08d, 0.5d, 1.5d);
        // Range 0..1 with a default of 1.0, so this can lower or mute the voice but never amplify
        // it.
        ttsVolume = b.defineInRange("ttsVolume", 1.0d, 0.0d, 1.0d);
        // Closes text_to_speech, the last open section, so the builder is balanced when
        // configure() builds SPEC.
        b.pop();
    }
}
