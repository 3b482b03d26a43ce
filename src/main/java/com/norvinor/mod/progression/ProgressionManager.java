package com.norvinor.mod.progression;

import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.dialogue.Moments;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.event.Ascension;
import com.norvinor.mod.event.CalmWorldEvents;
import com.norvinor.mod.event.SightingSpawner;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CAtmospherePacket;
import com.norvinor.mod.network.S2CEndingPacket;
import com.norvinor.mod.network.S2COpenGatePacket;
import com.norvinor.mod.network.S2CScreenFxPacket;
import com.norvinor.mod.registry.ModItems;
import com.norvinor.mod.registry.ModSounds;
import com.norvinor.mod.story.StoryEntry;
import com.norvinor.mod.worldgen.NorviNorDimensions;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Central place for world-progression changes: stage advances, story
 * announcements and endings. Each stage advance is a no-op once that stage
 * (or ending) has been reached.
 */
public final class ProgressionManager {

    /** NorviNor gives La Peace once the player has burned this many diamonds. */
    private static final int BURNED_FOR_PEACE_ITEM = 16;

    private ProgressionManager() {}

    // ------------------------------------------------------------------
    // Get-ready terminal
    // ------------------------------------------------------------------

    /** Replays an interrupted scene, then either opens the entry gate or lets the player in. */
    public static void onPlayerLogin(ServerPlayer player) {
        // Runs before the gate check, so stalled progress from an earlier ascension is completed
        // on any login, gated or not.
        finishInterruptedScene(player.f_8924_);

        if (NorviNorConfig.C.requireEntryGate.get() && !PlayerData.hasAcknowledgedGate(player)) {
            ModNetwork.toPlayer(player, new S2COpenGatePacket(NorviNorConfig.C.youtubeUrl.get()));
        } else {
            // No gate to pass: the player enters straight away.
            onPlayerEntered(player);
        }
    }

    /**
     * If the world has ascended but no ascension scene is running, the scene
     * was cut short; its progress steps are applied here instead.
     */
    private static void finishInterruptedScene(MinecraftServer server) {
        WorldProgression wp = WorldProgression.get(server.m_129783_());
        // While a scene is running its steps are left to it; only an ascended world with no scene
        // running counts as interrupted.
        if (!wp.hasAscended() || Ascension.sceneRunning()) {
            return;
        }
        // Advancing is a no-op once the stage is reached, so repeated logins add nothing.
        wp.advanceTo(Stage.PEACEFUL_WORLD);
        checkTruePeace(server);
    }

    /**
     * Shows the set-up steps once per player, after a short delay, unless the
     * player has disconnected by then.
     */
    private static void showSetup(ServerPlayer player) {
        if (PlayerData.hasSeenSetup(player)) {
            return;
        }
        // The flag is set before the delay, so a second login inside the delay does not schedule a
        // second copy.
        PlayerData.setSeenSetup(player, true);
        // 100 ticks is five seconds at the normal 20 ticks per second.
        DelayedTasks.schedule(player.f_8924_, 100, () -> {
            // The task holds this player object, so the check reflects this connection, not a
            // later one.
            if (player.m_9232_()) {
                return;
            }
            sendSetup(player);
        });
    }

    /** Thank-you message with the channel link, sent some time after an ending. */
    public static void sendThanks(ServerPlayer player) {
        player.m_213846_(Component.m_237115_("message.norvinor.thanks.title")
                .m_130944_(new ChatFormatting[]{ChatFormatting.BLUE, ChatFormatting.BOLD}));
        player.m_213846_(Component.m_237110_("message.norvinor.thanks.channel", channelLink())
                .m_130940_(ChatFormatting.AQUA));
    }

    /** The channel address as a link a player can actually follow. */
    private static Component channelLink() {
        String url = NorviNorConfig.C.youtubeUrl.get();
        return Component.m_237113_(url).m_130938_(s -> s.m_131140_(ChatFormatting.BLUE)
                .m_131162_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, url)));
    }

    /** True when the player is the one running the game on their own machine. */
    public static boolean hostsThisWorld(ServerPlayer player) {
        return player.f_8924_.m_7779_(player.m_36316_());
    }

    /** Shows the set-up steps matching whoever owns this world. */
    public static void sendSetup(ServerPlayer player) {
        player.m_213846_(Component.m_237115_("message.norvinor.setup.title")
                .m_130944_(new ChatFormatting[]{ChatFormatting.BLUE, ChatFormatting.BOLD}));
        // The host sees how to set a key and microphone; joiners only see whether the host's key
        // is configured.
        if (hostsThisWorld(player)) {
            player.m_213846_(Component.m_237115_("message.norvinor.setup.key").m_130940_(ChatFormatting.AQUA));
            player.m_213846_(Component.m_237115_("message.norvinor.setup.mic").m_130940_(ChatFormatting.AQUA));
        } else {
            // The API key is shared state owned by the host, not by each joiner.
            boolean configured = NorviNorBrain.isConfigured();
            player.m_213846_(Component.m_237115_(configured
                            ? "message.norvinor.setup.key_server_on"
                            : "message.norvinor.setup.key_server_off")
                    .m_130940_(configured ? ChatFormatting.AQUA : ChatFormatting.YELLOW));
            player.m_213846_(Component.m_237115_("message.norvinor.setup.mic_server").m_130940_(ChatFormatting.AQUA));
        }
        player.m_213846_(Component.m_237115_("message.norvinor.setup.notebook").m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237110_("message.norvinor.setup.channel", channelLink())
                .m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237115_("message.norvinor.setup.videos").m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237115_("message.norvinor.setup.ideas").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Called when a player enters past the gate: syncs the atmosphere, hands
     * them La Peace's Notebook and shows the set-up steps.
     */
    public static void onPlayerEntered(ServerPlayer player) {
        WorldProgression wp = WorldProgression.get(player.m_284548_());
        // ARRIVAL is the lowest stage, so this only moves a fresh world.
        wp.advanceTo(Stage.ARRIVAL);
        syncAtmosphere(player, wp, 0);
        giveNotebook(player);
        showSetup(player);
    }

    private static void giveNotebook(ServerPlayer player) {
        // The flag is per player, so passing the gate again never gives a second notebook.
        if (PlayerData.hasNotebook(player)) {
            return;
        }
        PlayerData.setHasNotebook(player, true);
        Gifts.give(player, new ItemStack(ModItems.NOTEBOOK.get()));
        player.m_5661_(Component.m_237115_("message.norvinor.notebook_given")
                .m_130940_(ChatFormatting.GOLD), false);
    }

    // ------------------------------------------------------------------
    // State bookkeeping
    // ------------------------------------------------------------------

    public static boolean isUnlocked(ServerPlayer player) {
        // With the gate turned off in config, every player counts as unlocked.
        return !NorviNorConfig.C.requireEntryGate.get() || PlayerData.hasAcknowledgedGate(player);
    }

    /** Pushes the current peace/corruption state to the player's client. */
    public static void syncAtmosphere(ServerPlayer player, WorldProgression wp, int peaceTicks) {
        // Corruption and the personal curse both read as "red sky", just at
        // different strengths.
        float fraction = Math.max(wp.corruptionFraction(), PlayerData.curseFraction(player) * 0.5F);
        // For example, corruption 0.3 and curse 0.8 send max(0.3, 0.4) = 0.4; a full curse alone
        // reaches half strength.
        ModNetwork.toPlayer(player, new S2CAtmospherePacket(fraction, wp.isPeaceful(), peaceTicks));
    }

    public static void syncAtmosphereAll(MinecraftServer server, int peaceTicks) {
        // Every player is sent the same world state, read once.
        WorldProgression wp = WorldProgression.get(server.m_129783_());
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            syncAtmosphere(player, wp, peaceTicks);
        }
    }

    // ------------------------------------------------------------------
    // Stage milestones
    // ------------------------------------------------------------------

    public static void onLapisFound(ServerPlayer player) {
        WorldProgression wp = WorldProgression.get(player.m_284548_());
        // The whisper and story come only on the call that actually moves the stage, so at most
        // once per world.
        if (wp.advanceTo(Stage.LAPIS_FOUND)) {
            whisper(player, "message.norvinor.first_lapis");
            announceStory(player.f_8924_, Stage.LAPIS_FOUND);
        }
    }

    public static void onFirstSighting(ServerPlayer player) {
        WorldProgression wp = WorldProgression.get(player.m_284548_());
        if (wp.advanceTo(Stage.FIRST_SIGHTING)) {
            announceStory(player.f_8924_, Stage.FIRST_SIGHTING);
        }
    }

    public static void onDiamondMined(ServerPlayer player, int count) {
        WorldProgression wp = WorldProgression.get(player.m_284548_());
        // Diamonds and corruption are counted before the chaos check, so the mining that triggers
        // chaos is still counted.
        wp.addDiamondMined(count);
        // For example, 5 corruption per diamond and 3 diamonds add 15.
        wp.addCorruption(NorviNorConfig.C.corruptionPerDiamond.get() * count);

        if (wp.advanceTo(Stage.FIRST_DIAMOND)) {
            whisper(player, "message.norvinor.first_diamond");
            announceStory(player.f_8924_, Stage.FIRST_DIAMOND);
        }

        // Once any ending is set this is skipped, and mining only feeds the thresholds below.
        if (wp.stage().atLeast(Stage.DIAMOND_RULE_KNOWN) && wp.ending() == Ending.NONE) {
            // After the truth is known, mining anyway is a choice: chaos.
            triggerEnding(player.f_8924_, Ending.CHAOS);
            // The threshold checks and the sync are skipped; the chaos ending syncs every player
            // itself.
            return;
        }

        // Integer division: a max of 100 gives thresholds 25 and 50. A max below 4 makes the first
        // threshold 0, so HOSTILE comes with the first diamond.
        int max = NorviNorConfig.C.corruptionMax.get();
        // The corruption test comes first, so the stage is never advanced before its threshold.
        if (wp.corruption() >= max / 4 && wp.advanceTo(Stage.HOSTILE)) {
            announceStory(player.f_8924_, Stage.HOSTILE);
        }
        // If one call crosses both thresholds, both stories are announced, in stage order.
        if (wp.corruption() >= max / 2 && wp.advanceTo(Stage.GUIDANCE_AVAILABLE)) {
            announceStory(player.f_8924_, Stage.GUIDANCE_AVAILABLE);
        }
        // Only the miner's client is updated here.
        syncAtmosphere(player, wp, 0);
    }

    public static void onCoordsGiven(ServerPlayer player) {
        WorldProgression wp = WorldProgression.get(player.m_284548_());
        if (wp.advanceTo(Stage.COORDS_GIVEN)) {
            announceStory(player.f_8924_, Stage.COORDS_GIVEN);
        }
    }

    public static void onBossEncounterStarted(ServerLevel level) {
        WorldProgression.get(level).advanceTo(Stage.BOSS_ENCOUNTER);
    }

    public static void onBossDefeated(ServerLevel level, ServerPlayer killer) {
        MinecraftServer server = level.m_7654_();
        WorldProgression wp = WorldProgression.get(level);
        // Only the first defeat report goes on; later ones return here.
        if (!wp.advanceTo(Stage.BOSS_DEFEATED)) {
            return;
        }
        wp.markBossDefeated();
        // "True peace and undisturbed death cleanse all corruption and fear."
        wp.clearCorruption();
        wp.advanceTo(Stage.PEACEFUL_WORLD);

        // Both stories are announced, in stage order.
        announceStory(server, Stage.BOSS_DEFEATED);
        announceStory(server, Stage.PEACEFUL_WORLD);

        level.m_5594_(null, level.m_220360_(), ModSounds.MUSIC_PEACE.get(), SoundSource.MUSIC, 1.0F, 1.0F);
        syncAtmosphereAll(server, 60);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            ModNetwork.toPlayer(p, new S2CScreenFxPacket(S2CScreenFxPacket.PEACE_GLOW, 120, 1.0F));
        }

        // A beat later NorviNor speaks plainly: the peace you just secured can be
        // made permanent by breaking diamonds.
        DelayedTasks.schedule(server, 200, () -> {
            // World state is read again when the task runs, 200 ticks (ten seconds) later. The
            // title goes out even if this stage was already reached.
            if (WorldProgression.get(server.m_129783_()).advanceTo(Stage.DIAMOND_RULE_KNOWN)) {
                announceStory(server, Stage.DIAMOND_RULE_KNOWN);
            }
            // Players online when the task runs get the title, including those who joined during
            // the delay.
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                title(p, Component.m_237115_("message.norvinor.real_peace_rule")
                                .m_130940_(ChatFormatting.AQUA),
                        Component.m_237115_("message.norvinor.real_peace_rule_sub")
                                .m_130940_(ChatFormatting.DARK_AQUA));
                p.m_6330_(ModSounds.VOICE_NORVINOR_CALM.get(), SoundSource.AMBIENT, 0.8F, 1.0F);
            }
        });
    }

    // ------------------------------------------------------------------
    // Burning diamonds
    // ------------------------------------------------------------------

    public static void onDiamondBurned(ServerLevel level, ServerPlayer player, int count) {
        WorldProgression wp = WorldProgression.get(level);
        wp.addDiamondBurned(count);
        if (wp.advanceTo(Stage.BURNING_DIAMONDS)) {
            announceStory(level.m_7654_(), Stage.BURNING_DIAMONDS);
        }

        int left = wp.diamondsRemainingForPeace();
        // Without a player only this action-bar message is skipped; the true-peace checks and the
        // grant still run.
        if (player != null) {
            player.m_5661_(left > 0
                            ? Component.m_237110_("message.norvinor.diamonds_left", left)
                                    .m_130940_(ChatFormatting.DARK_AQUA)
                            : Component.m_237115_("message.norvinor.diamonds_none")
                                    .m_130940_(ChatFormatting.AQUA),
                    true);
        }

        // True peace is checked both before and after the item is offered.
        checkTruePeace(level.m_7654_());
        // With no player the grant returns before marking anything, so a later burn by a player
        // can still earn the item.
        grantPeaceItem(level, player);
        // If the first check ended the game, this one returns at once on the ending check.
        checkTruePeace(level.m_7654_());
    }

    /** Burning enough diamonds makes NorviNor hand over La Peace, once per world. */
    public static void grantPeaceItem(ServerLevel level, @Nullable ServerPlayer player) {
        // This return comes before the item is marked as granted, so the grant stays available.
        if (player == null || player.m_9232_()) {
            return;
        }
        WorldProgression wp = WorldProgression.get(level);
        // The count is for the whole world, not per player: burning 10 and then 6 grants the item
        // on the second burn.
        if (wp.peaceItemGranted() || wp.diamondsBurned() < BURNED_FOR_PEACE_ITEM) {
            return;
        }
        // The item is marked as granted before the delay, so overlapping burns cannot grant it
        // twice.
        wp.markPeaceItemGranted();

        // Use a living, non-boss NorviNor near the player if there is one;
        // otherwise spawn a sighting for them.
        NorviNorEntity spawned = level.m_6443_(NorviNorEntity.class,
                        player.m_20191_().m_82400_(160D),
                        e -> e.m_6084_() && !e.isBoss()).stream()
                .findFirst().orElse(null);
        // The spawner may return null; the item is then given at once, with no line spoken.
        if (spawned == null) {
            spawned = SightingSpawner.spawnSighting(player);
        }
        final NorviNorEntity guard = spawned;

        // Waiting 40 ticks lets NorviNor turn and speak before the item appears.
        DelayedTasks.schedule(level.m_7654_(), guard == null ? 0 : 40, () -> {
            if (player.m_9232_()) {
                return;
            }
            // The NorviNor may have died during the delay; the item is given either way.
            if (guard != null && guard.m_6084_()) {
                guard.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
                Moments.kai(level, guard, "norvinor");
            }
            Gifts.give(player, new ItemStack(ModItems.LA_PEACE.get()));
            player.m_5661_(Component.m_237115_("message.norvinor.item_granted")
                    .m_130940_(ChatFormatting.BLUE), false);
            player.m_6330_(ModSounds.VOICE_NORVINOR_CALM.get(), SoundSource.AMBIENT, 0.9F, 1.0F);
        });
    }

    /**
     * Triggers the true-peace ending once every condition holds: no ending yet,
     * no diamonds left, the peaceful stage reached, all missions done, enough lapis
     * offered, no scene running and at least one player in Heaven.
     */
    public static void checkTruePeace(MinecraftServer server) {
        WorldProgression wp = WorldProgression.get(server.m_129783_());
        if (wp.ending() != Ending.NONE) {
            return;
        }
        if (wp.diamondsRemainingForPeace() > 0) {
            return;
        }
        if (!wp.stage().atLeast(Stage.PEACEFUL_WORLD)) {
            return;
        }
        if (!wp.allMissionsDone()) {
            return;
        }
        if (!CalmWorldEvents.lapisPeaceReached(server.m_129783_())) {
            return;
        }
        if (Ascension.sceneRunning()) {
            return;
        }
        // At least one online player must be in Heaven; nobody else is moved there.
        if (!server.m_6846_().m_11314_().stream().anyMatch(
                p -> p.m_9236_().m_46472_() == NorviNorDimensions.HEAVEN)) {
            return;
        }
        // The stage is advanced before the ending is set.
        wp.advanceTo(Stage.FINAL_EVENTS);
        triggerEnding(server, Ending.TRUE_PEACE);
    }

    // ------------------------------------------------------------------
    // Endings
    // ------------------------------------------------------------------

    public static void triggerEnding(MinecraftServer server, Ending ending) {
        WorldProgression wp = WorldProgression.get(server.m_129783_());
        // setEnding refuses a second ending, so only the first one triggered takes effect.
        if (!wp.setEnding(ending)) {
            return;
        }

        // Every ending other than TRUE_PEACE is sent to clients as "bad".
        String coreEnding = ending == Ending.TRUE_PEACE ? "good" : "bad";
        // The ending is sent now; the thank-you message follows 200 ticks later.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ModNetwork.toPlayer(player, new S2CEndingPacket(coreEnding));
        }
        // Thanks go to the players online when the task runs.
        DelayedTasks.schedule(server, 200, () -> {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                sendThanks(p);
            }
        });

        switch (ending) {
            case TRUE_PEACE -> {
                // Cleanest possible end: "no more loops of fear and violence.
                // Only the end."
                wp.clearCorruption();
                syncAtmosphereAll(server, 100);
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    title(p, Component.m_237115_("ending.norvinor.true_peace")
                            .m_130940_(ChatFormatting.AQUA), Component.m_237115_("ending.norvinor.true_peace_sub"));
                    p.m_6330_(ModSounds.MUSIC_PEACE.get(), SoundSource.MUSIC, 1.0F, 1.0F);
                }
                // A final voice line, played once after the title.
                DelayedTasks.schedule(server, 160, () -> {
                    for (ServerPlayer p : server.m_6846_().m_11314_()) {
                        p.m_6330_(ModSounds.VOICE_REAL_PEACE.get(), SoundSource.AMBIENT, 0.7F, 1.0F);
                    }
                });
            }
            case CHAOS -> {
                // A full corruptionMax is added on top of the current corruption.
                wp.addCorruption(NorviNorConfig.C.corruptionMax.get());
                syncAtmosphereAll(server, 0);
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    title(p, Component.m_237115_("ending.norvinor.chaos").m_130940_(ChatFormatting.DARK_RED),
                            Component.m_237115_("ending.norvinor.chaos_sub"));
                    p.m_6330_(ModSounds.VOICE_NORVINOR_ANGRY.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
                    ModNetwork.toPlayer(p, new S2CScreenFxPacket(S2CScreenFxPacket.RED_PULSE, 100, 1.0F));
                }
            }
            case SECRET -> {
                syncAtmosphereAll(server, 80);
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    title(p, Component.m_237115_("ending.norvinor.secret").m_130940_(ChatFormatting.LIGHT_PURPLE),
                            Component.m_237115_("ending.norvinor.secret_sub"));
                    p.m_6330_(ModSounds.VOICE_REAL_PEACE.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
                }
            }
            // Any other ending gets only the ending packet and the thanks.
            default -> {
            }
        }
    }

    // ------------------------------------------------------------------
    // Story reveals
    // ------------------------------------------------------------------

    /** Announces the story entry tied to a stage to every player. */
    public static void announceStory(MinecraftServer server, Stage stage) {
        // A stage with no story entry announces nothing.
        StoryEntry entry = StoryEntry.revealedBy(stage);
        if (entry == null) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_213846_(Component.m_237110_("message.norvinor.story_unlocked",
                            Component.m_237115_(entry.titleKey()))
                    .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC}));
            player.m_6330_(ModSounds.WHISPER.get(), SoundSource.AMBIENT, 0.4F, 1.1F);
        }
    }

    // ------------------------------------------------------------------
    // Messaging helpers
    // ------------------------------------------------------------------

    public static void title(ServerPlayer player, Component title, Component sub) {
        // Fade in 10, stay 70 and fade out 20 ticks, five seconds in all. The subtitle is sent
        // first so it shows together with the title.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    public static void whisper(ServerPlayer player, String langKey) {
        // false puts the whisper in chat rather than the action bar.
        player.m_5661_(Component.m_237115_(langKey)
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC}), false);
    }
}
