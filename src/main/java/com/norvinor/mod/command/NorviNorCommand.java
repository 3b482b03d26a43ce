/*
 * Registers the /norvinor command tree when RegisterCommandsEvent fires and answers each
 * subcommand. status reads NorviNorBrain and NorviNorConfig, and on a client it also has
 * VoiceReport print through the same line() formatter. aitest sends a fixed prompt asynchronously
 * and prints the answer later on the server thread. The event branch is built from
 * EventCatalogue's names and hands each run to EventCatalogue.run. Both aitest and event sit
 * behind ownerOrOp.
 */
package com.norvinor.mod.command;

import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.client.voice.VoiceReport;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.progression.ProgressionManager;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /norvinor status} - tells you why the man won't talk.
 */
@Mod.EventBusSubscriber(modid = "norvinor")
public final class NorviNorCommand {

    private NorviNorCommand() {
    }

    /**
     * The trailing executes makes a bare /norvinor run status. The event branch carries the same
     * ownerOrOp gate as aitest, and its subcommands are fixed to the names EventCatalogue holds
     * when this runs.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // A bare /norvinor also runs status. Only aitest is gated; status, tutorial and piper are
        // open to anyone.
        event.getDispatcher().register(Commands.m_82127_("norvinor")
                .then(Commands.m_82127_("status")
                        .executes(ctx -> status(ctx.getSource())))
                // Operators, or the player hosting this world.
                .then(Commands.m_82127_("aitest").requires(NorviNorCommand::ownerOrOp)
                        .executes(ctx -> aiTest(ctx.getSource())))
                // Sends the setup guide to whoever runs it.
                .then(Commands.m_82127_("tutorial")
                        .executes(ctx -> tutorial(ctx.getSource())))
                .then(Commands.m_82127_("piper")
                        .executes(ctx -> piperSetup(ctx.getSource())))
                // Every Kai and Speed event (EventCatalogue): bare lists them, each name runs one.
                .then(events().requires(NorviNorCommand::ownerOrOp)
                        .executes(ctx -> listEvents(ctx.getSource())))
                .executes(ctx -> status(ctx.getSource())));
    }

    /** True for a server operator, and for the player hosting this world. */
    private static boolean ownerOrOp(CommandSourceStack source) {
        // The permission check with level 2 is tried first. Failing that, only a source whose
        // entity is a ServerPlayer hosting this world, per ProgressionManager, passes, so a
        // console or other non-player source depends on the first check alone.
        if (source.m_6761_(2)) {
            return true;
        }
        return source.m_81373_() instanceof ServerPlayer player
                && ProgressionManager.hostsThisWorld(player);
    }

    /**
     * Adds one child per catalogue name, in the catalogue's order. Each lambda captures its own
     * id, so /norvinor event beg runs exactly the beg entry.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> events() {
        LiteralArgumentBuilder<CommandSourceStack> event = Commands.m_82127_("event");
        for (String id : EventCatalogue.names()) {
            event.then(Commands.m_82127_(id).executes(ctx -> runEvent(ctx.getSource(), id)));
        }
        return event;
    }

    private static int listEvents(CommandSourceStack source) {
        // Joins the names with commas in catalogue order, e.g. "Events: beg, twerk, dance, ...".
        source.m_288197_(() -> Component.m_237113_("Events: " + String.join(", ", EventCatalogue.names())), false);
        return 1;
    }

    /**
     * The event runs in the player's own level. The boolean from EventCatalogue.run is ignored and
     * "run." is always reported: ids come only from the registered names, and thrown errors are
     * logged inside run rather than shown here.
     */
    private static int runEvent(CommandSourceStack source, String id) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }
        EventCatalogue.run(id, player.m_284548_(), player);
        source.m_288197_(() -> Component.m_237113_("Event " + id + " run."), false);
        return 1;
    }

    /**
     * Always returns 1. The AI line shows describeWhyNot() in yellow when NorviNorBrain is not
     * configured. On a dedicated server the DistExecutor call does nothing, so no voice lines
     * appear; on a client VoiceReport's labelled lines reuse line(), and its hints come out dark
     * grey.
     */
    private static int status(CommandSourceStack source) {
        boolean ready = NorviNorBrain.isConfigured();
        line(source, "AI chat", ready ? "ready" : describeWhyNot(), ready ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        line(source, "Speech to text", NorviNorConfig.C.sttEnabled.get() ? "on" : "off",
                NorviNorConfig.C.sttEnabled.get() ? ChatFormatting.GREEN : ChatFormatting.GRAY);
        line(source, "Spoken replies", NorviNorConfig.C.ttsEnabled.get() ? "on" : "off",
                NorviNorConfig.C.ttsEnabled.get() ? ChatFormatting.GREEN : ChatFormatting.GRAY);
        // The voice lives on the client, so only a game with a client can report it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> VoiceReport.describe(
                (label, value, colour) -> line(source, label, value, colour),
                hint -> source.m_288197_(() -> Component.m_237113_(hint).m_130940_(ChatFormatting.DARK_GRAY), false)));

        // The same host test as ownerOrOp picks between the local key instructions and the
        // server-owner message.
        if (!ready) {
            // Say where the key goes: the host can set it here, anyone else needs the server owner.
            boolean youHost = source.m_81373_() instanceof ServerPlayer p
                    && ProgressionManager.hostsThisWorld(p);
            source.m_288197_(() -> Component.m_237113_(youHost
                    ? "Press K and paste your key, or edit config/norvinor-common.toml and restart the world."
                    : "On a server, the server owner sets the key in the server's config/norvinor-common.toml and restarts it.")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), false);
        }
        return 1;
    }

    /**
     * Returns 1 as soon as the request is sent, and the outcome arrives later. Both the reply and
     * the later model list are handed to the executor on player.f_8924_ before touching the
     * player, and each callback does nothing if player.m_9232_() is true by then.
     */
    private static int aiTest(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }
        if (!NorviNorBrain.isConfigured()) {
            source.m_81352_(Component.m_237113_("AI is not configured: " + describeWhyNot()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Asking " + NorviNorConfig.C.aiModel.get() + "...")
                .m_130940_(ChatFormatting.GRAY), false);

        // Sends a fixed prompt through NorviNorBrain and reports the answer back on the server thread.
        NorviNorBrain.reply(player, null, "Say hello in exactly four words.").thenAccept(reply ->
                player.f_8924_.execute(() -> {
                    if (player.m_9232_()) {
                        return;
                    }
                    // A null reply is the failure path: it prints lastError(), or "no response"
                    // when that is null, then the endpoint and model, then starts a second request
                    // for localModels.
                    if (reply == null) {
                        // Show the last error rather than just "no response".
                        String why = NorviNorBrain.lastError();
                        player.m_213846_(Component.m_237113_("FAILED: ").m_130940_(ChatFormatting.RED)
                                .m_7220_(Component.m_237113_(why == null ? "no response" : why)
                                        .m_130940_(ChatFormatting.WHITE)));
                        player.m_213846_(Component.m_237113_("Endpoint: " + NorviNorConfig.C.aiEndpoint.get()
                                + "  Model: " + NorviNorConfig.C.aiModel.get()).m_130940_(ChatFormatting.DARK_GRAY));
                        // Lists the models found on this machine, if any.
                        NorviNorBrain.localModels().thenAccept(models ->
                                player.f_8924_.execute(() -> {
                                    // A null model list prints nothing.
                                    if (models == null || player.m_9232_()) return;
                                    player.m_213846_(Component.m_237113_(
                                            "On this machine: " + models).m_130940_(ChatFormatting.DARK_GRAY));
                                }));
                    } else {
                        player.m_213846_(Component.m_237113_("WORKING: ").m_130940_(ChatFormatting.GREEN)
                                .m_7220_(Component.m_237113_(reply).m_130940_(ChatFormatting.WHITE)));
                    }
                }));
        return 1;
    }

    private static int tutorial(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }
        ProgressionManager.sendSetup(player);
        return 1;
    }

    private static int piperSetup(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer)) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Their scripted lines use their real recorded voices. AI replies are read out with cloud speech when a Groq key is set in the config; otherwise the closest real clip plays, or the reply shows as text."), false);
        return 1;
    }

    /**
     * Checks run in order and the first match wins: disabled, then blank endpoint. Any other case
     * is reported as a missing key without looking at the key itself. E.g. aiEnabled true with a
     * blank endpoint gives "no endpoint set".
     */
    private static String describeWhyNot() {
        if (!NorviNorConfig.C.aiEnabled.get()) {
            return "off (set aiEnabled = true)";
        }
        if (NorviNorConfig.C.aiEndpoint.get().isBlank()) {
            return "no endpoint set";
        }
        return "no API key set (aiApiKey)";
    }

    /**
     * Formats "label: value" with the label grey and the value in the given colour; status and
     * VoiceReport.describe both print through it.
     */
    private static void line(CommandSourceStack source, String label, String value, ChatFormatting colour) {
        source.m_288197_(() -> Component.m_237113_(label + ": ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(value).m_130940_(colour)), false);
    }
}
