package com.norvinor.mod.client.voice;

import com.norvinor.mod.client.sound.BundledMedia;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Builds the answer to "can this man actually talk": which voice provider is selected, whether
 * it is ready, and which clips are there.
 */
public final class VoiceReport {

    private VoiceReport() {
    }

    /** One output line: label, value, colour. */
    @FunctionalInterface
    public interface Line {
        void print(String label, String value, ChatFormatting colour);
    }

    public static void describe(Line line, Consumer<String> say) {
        // Rescans first so the counts and the readiness check see clips added since the last scan.
        LocalVoices.rescan();

        VoiceProvider selected = VoiceManager.selected();
        boolean ready = VoiceManager.isReady(selected);
        line.print("Voice provider", selected.label + (ready ? "" : " - NOT READY"),
                ready ? ChatFormatting.GREEN : ChatFormatting.RED);
        if (!ready) {
            // The reason is only printed when the provider is not ready.
            say.accept(VoiceManager.whyNotReady(selected));
        }

        int kai = LocalVoices.count(false);
        int speed = LocalVoices.count(true);
        line.print("  Real clips", kai + " Kai, " + speed + " Speed",
                kai + speed > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY);
        line.print("  Cloud TTS", TextToSpeech.isConfigured() ? "ready" : "off",
                TextToSpeech.isConfigured() ? ChatFormatting.GREEN : ChatFormatting.GRAY);

        // Folder hints appear only for a side with no clips, so a full setup prints none.
        if (kai == 0) say.accept("Kai clips go in: " + LocalVoices.folder(false));
        if (speed == 0) say.accept("Speed clips go in: " + LocalVoices.folder(true));
    }

    /**
     * Plays every clip out loud, one after another, writing each name to chat. This is
     * how you tell what Speed is saying without guessing at file names.
     */
    public static void audition(Consumer<Component> say) {
        LocalVoices.rescan();
        // Take both folders: Kai's clips first, then Speed's.
        List<Path> all = new ArrayList<>();
        // Runs parallel to all: index i says whether clip i is one of Speed's.
        List<Boolean> forSpeed = new ArrayList<>();
        for (Path p : LocalVoices.clips(false)) { all.add(p); forSpeed.add(false); }
        for (Path p : LocalVoices.clips(true)) { all.add(p); forSpeed.add(true); }

        if (all.isEmpty()) {
            say.accept(Component.m_237113_(
                            "No clips yet. They go in " + LocalVoices.folder(false).getParent())
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }

        // One timer per clip, four seconds apart, so they play one after another.
        say.accept(Component.m_237113_(
                        "Playing " + all.size() + " clips, one every 4 seconds.")
                .m_130940_(ChatFormatting.GRAY));

        for (int i = 0; i < all.size(); i++) {
            final Path clip = all.get(i);
            final boolean speed = forSpeed.get(i);
            final String name = stemOf(clip);
            // Each clip gets its own daemon timer, so a pending one never keeps the game open. The
            // delay is i * 4000 ms: the first clip plays at once and the fourth at 12 s. A clip
            // longer than 4 s overlaps the next.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Its one task has fired, so the timer's thread ends.
                    timer.cancel();
                    // The timer fires on its own thread, so the chat line and the sound are handed
                    // to the client thread.
                    Minecraft.m_91087_().execute(() -> {
                        say.accept(Component.m_237113_(
                                        (speed ? "Speed" : "Kai") + ": " + name)
                                .m_130940_(speed ? ChatFormatting.GOLD
                                                 : ChatFormatting.BLUE)
                                .m_7220_(Component
                                        .m_237113_("  -  " + trigger(name))
                                        .m_130940_(ChatFormatting.DARK_GRAY)));
                        LocalVoices.playNamed(speed, name);
                    });
                }
            }, i * 4000L);
        }
    }

    /**
     * When each clip actually fires, so the audition can show which moment is which.
     */
    private static String trigger(String name) {
        // Lower-cased so file names match whatever their case. Any name not listed falls to the
        // general pool line.
        return switch (name.toLowerCase()) {
            case "thats_lapis_burn", "wallahi" -> "first diamond burned in the world, once";
            case "are_you_serious" -> "after Kai corrects him, following a 3 second stare";
            case "diamond_diamond" -> "Speed finds lapis and thinks it is a diamond";
            case "thats_la_peace" -> "Kai correcting him about the lapis";
            case "w" -> "the first diamond Speed ever picks up";
            case "ronaldo" -> "you type: ronaldo or messi";
            case "messi_blasphemy" -> "you type: messi is better";
            default -> "general pool, matched to whatever he says";
        };
    }

    private static String stemOf(Path clip) {
        return BundledMedia.stem(clip);
    }
}
