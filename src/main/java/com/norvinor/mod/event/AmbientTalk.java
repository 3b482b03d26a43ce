package com.norvinor.mod.event;

import com.norvinor.mod.ai.NorviNorBrain;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CSpeakPacket;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.registry.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Unprompted remarks from a nearby companion about what the player is doing: one scan every
 * ten seconds, a fifteen percent chance per player, and a quiet period after each remark.
 */
public final class AmbientTalk {

    /** One scan every ten seconds, not every tick. */
    private static final int CHECK_INTERVAL = 200;
    /** The chance that a scan produces a remark. */
    private static final double CHANCE = 0.15D;
    /** Minimum gap between two remarks to the same player (two minutes). */
    private static final int QUIET_TICKS = 2400;
    /** How close a companion has to be for there to be anyone to speak to. */
    private static final double NOTICE_RANGE = 16.0D;

    /**
     * Game time of each player's last remark, keyed by player UUID. Entries leave only through
     * forget.
     */
    private static final Map<UUID, Long> LAST_SPOKE = new ConcurrentHashMap<>();

    private AmbientTalk() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each tick is counted once.
        if (event.phase != TickEvent.Phase.END || !NorviNorConfig.C.ambientTalk.get()
                || !NorviNorBrain.isConfigured()) {
            return;
        }
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Every player is scanned on the same tick, once per 200 server ticks.
        if (server == null || server.m_129921_() % CHECK_INTERVAL != 0) {
            return;
        }
        for (final ServerPlayer player : server.m_6846_().m_11314_()) {
            consider(player);
        }
    }

    private static void consider(ServerPlayer player) {
        if (!ProgressionManager.isUnlocked(player)) {
            return;
        }
        final long now = player.m_9236_().m_46467_();
        final Long last = LAST_SPOKE.get(player.m_20148_());
        if (last != null && now - last < QUIET_TICKS) {
            return;
        }
        // A roll above CHANCE skips, so about 15% of eligible scans go on.
        if (player.m_217043_().m_188500_() > CHANCE) {
            return; // this scan is not our turn
        }
        final ServerLevel level = player.m_284548_();
        final NorviNorEntity norvinor = level
                .m_45976_(NorviNorEntity.class, player.m_20191_().m_82400_(NOTICE_RANGE)).stream()
                .filter(c -> !c.isBoss() && !c.isSitting()).findFirst().orElse(null);
        // Speed is searched for only when no NorviNor qualifies, so NorviNor wins when both are
        // near, and exactly one of the two is non-null past the check below.
        final SpeedEntity speed = norvinor != null ? null
                : level.m_45976_(SpeedEntity.class, player.m_20191_().m_82400_(NOTICE_RANGE))
                        .stream()
                        .filter(c -> !c.isTwerking() && !c.isFlipping() && !c.isCelebrating())
                        .findFirst().orElse(null);
        if (norvinor == null && speed == null) {
            return;
        }
        if (!Witness.canSee(player, norvinor != null ? norvinor : speed)) {
            return;
        }
        // This is a separate check from QUIET_TICKS, and both must pass.
        if (!NorviNorBrain.offCooldown(player)) {
            return;
        }
        final String observation = observe(player, norvinor != null);
        if (observation == null) {
            return;
        }
        // Taken before the thought leaves, so a second scan cannot ask for another.
        LAST_SPOKE.put(player.m_20148_(), now);
        final boolean fromSpeed = speed != null;
        final Monster speaker = fromSpeed ? speed : norvinor;
        final float mood = fromSpeed ? speed.getMood() : norvinor.getHappiness();
        // The norvinor argument is always null when Speed is the speaker.
        NorviNorBrain.remark(player, norvinor,
                        fromSpeed ? NorviNorBrain.Speaker.SPEED : NorviNorBrain.Speaker.KAI, mood, observation)
                .thenAccept(text -> player.f_8924_.execute(() -> {
                    // The player may have left or the speaker died while the reply was pending.
                    if (player.m_9232_() || text == null || !speaker.m_6084_()) {
                        return;
                    }
                    ReplyQueue.say(speaker, () -> {
                        // Checked again because ReplyQueue can run this later than the reply
                        // arrived.
                        if (!player.m_9232_() && speaker.m_6084_()) {
                            deliver(player, speaker, text, fromSpeed);
                        }
                    }, text.trim().split("\\s+").length);
                }));
    }

    private static void deliver(ServerPlayer player, Mob speaker, String text, boolean fromSpeed) {
        speaker.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        player.m_213846_(Component.m_237110_("chat.norvinor.speaker", speaker.m_5446_(),
                        Component.m_237113_(text))
                .m_130940_(fromSpeed ? ChatFormatting.GOLD : ChatFormatting.BLUE));
        // A null player argument lets everyone in range hear the voice, the target included.
        player.m_9236_().m_6263_(null, speaker.m_20185_(), speaker.m_20186_(), speaker.m_20189_(),
                fromSpeed ? ModSounds.VOICE_SPEED_TAUNT.get() : ModSounds.VOICE_NORVINOR.get(),
                SoundSource.HOSTILE, 0.7F, 1.0F);
        ModNetwork.toPlayer(player, new S2CSpeakPacket(text, true, fromSpeed));
    }

    /**
     * Describes the first notable thing about the player, worded for NorviNor ({@code kai}) or
     * for Speed, or returns {@code null} when there is nothing worth remarking on.
     */
    private static String observe(ServerPlayer player, boolean kai) {
        final ItemStack held = player.m_21205_();
        final Level level = player.m_9236_();
        final boolean diamond = held.m_150930_(Items.f_42415_) || held.m_150930_(Items.f_41959_);
        final boolean lapis = held.m_150930_(Items.f_42534_) || held.m_150930_(Items.f_41854_);
        final boolean pickaxe = held.m_41720_() instanceof PickaxeItem;
        // Block height below 30, whatever the dimension.
        final boolean deep = player.m_20186_() < 30;
        final boolean night = level.m_46462_();
        // Below 40% of max health, e.g. under 8 when max is 20.
        final boolean hurt = player.m_21223_() < player.m_21233_() * 0.4F;
        final boolean raining = level.m_46471_();
        // Checks run in priority order and the first match wins, so a hurt player holding a
        // diamond hears about the diamond.
        if (diamond) {
            return kai
                    ? "They are holding a diamond in their hand, right in front of you."
                    : "They are holding a DIAMOND and it is not yours.";
        }
        if (lapis) {
            return kai
                    ? "They are holding lapis where you can see it."
                    : "They are holding some blue rock. It is not a diamond.";
        }
        if (hurt) {
            return kai ? "They are badly hurt and still standing here." : "They look half dead.";
        }
        if (deep && pickaxe) {
            return kai
                    ? "They are deep underground with a pickaxe, digging for something."
                    : "They are down in the dark with a pickaxe, and they have found nothing.";
        }
        if (deep) {
            return kai ? "They are far underground, where it is quiet."
                    : "It is dark down here and there is nothing shiny.";
        }
        if (night) {
            return kai ? "It is night and they are outside with you." : "It is night and nothing is happening.";
        }
        if (raining) {
            return kai ? "It is raining on both of you." : "It is raining and you are bored.";
        }
        if (player.m_150109_().m_7983_()) {
            return kai ? "They are carrying nothing at all." : "They have nothing. Not one thing.";
        }
        return null; // nothing worth remarking on
    }

    /** Drops the player's quiet timer. */
    public static void forget(UUID playerId) {
        // With the entry gone, the next scan that passes the chance roll can speak straight away.
        LAST_SPOKE.remove(playerId);
    }
}
