package com.norvinor.mod.event;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.FakeNorviNorEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CAtmospherePacket;
import com.norvinor.mod.network.S2CScreenFxPacket;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.progression.PlayerData;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Rolls for a random haunting event for each unlocked player once per configured tick interval.
 * The chance grows with corruption, the player's curse, night, low health and darkness.
 *
 * Once the shrine's location is known, a player approaching it triggers the boss encounter.
 */
public final class RandomEventManager {

    /** How close to the shrine before the boss steps out to meet the player. */
    private static final double SHRINE_TRIGGER_DISTANCE = 24.0;

    private RandomEventManager() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in both the START and END phases, so acting only on END keeps this to
        // one roll per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // This is used as a divisor below, so the configured interval must be at least 1.
        int interval = NorviNorConfig.C.randomEventIntervalTicks.get();
        // gate before touching the player list - this runs all server long
        if (server.m_129921_() % interval != 0) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!ProgressionManager.isUnlocked(player)) continue;
            try {
                tickPlayer(player);
            } catch (Exception e) {
                // one player's bad roll must not blow up the whole list
                NorviNorMod.LOG.error("La Peace event roll failed for {}",
                        player.m_36316_().getName(), e);
            }
        }
    }

    /**
     * The shrine check runs before the peaceful branch, so it applies in every stage that passes
     * its own gate.
     */
    private static void tickPlayer(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        WorldProgression world = WorldProgression.get(level);

        // once the location is known, the boss steps out to meet whoever goes looking
        checkShrineArrival(player, level, world);

        // peaceful epilogue: no stalking, only the calm variant remains
        if (world.isPeaceful()) { tickPeaceful(player, world); return; }

        // where we are on the ladder decides how loudly he haunts us
        float chance = NorviNorConfig.C.randomEventBaseChance.get().floatValue()
                * (1.0f + world.corruptionFraction() * 2.0f)
                * (1.0f + PlayerData.curseFraction(player) * 1.5f);
        if (level.m_46462_()) {
            chance *= NorviNorConfig.C.nightMultiplier.get().floatValue();
        }
        // low health feels more dangerous
        if (player.m_21223_() < player.m_21233_() * 0.4f) chance *= 1.4f;
        // standing in the dark makes it worse
        if (level.m_46803_(player.m_20183_()) < 5) chance *= 1.3f;

        RandomSource random = player.m_217043_();
        // With base 0.1 and corruption and curse both at 1.0, the chance is 0.1 × 3 × 2.5 = 0.75.
        // Low health then lifts it to 1.05, which the cap holds at 0.85, so every interval still
        // has at least a 15% chance of nothing happening.
        if (random.m_188501_() >= Math.min(0.85f, chance)) return;

        // the rarest thing in the game pre-empts everything else
        if (JumpscareSystem.tryUltraRare(player)) return;

        fireEvent(player, level, world, random);
    }

    private static void fireEvent(ServerPlayer player, ServerLevel level,
                                   WorldProgression world, RandomSource random) {
        // This is stamped before the roll is split, so it is recorded even when the roll falls
        // through to no effect at the end.
        PlayerData.setLastEventTick(player, level.m_46467_());
        float intensity = world.corruptionFraction();
        // The roll is 0–99 and the bands are checked in order, each taking the rolls from the
        // previous threshold up to its own. That gives 0–13 footsteps, 14–27 whisper, 28–37
        // distant call, 38–47 delayed sighting and 48–57 sighting.
        int roll = random.m_188503_(100);

        // --- cheap cosmetic events, they dominate the roll ---

        if (roll < 14) {
            // soft footsteps
            player.m_6330_(ModSounds.FOOTSTEPS.get(), SoundSource.AMBIENT,
                    0.5f, 0.9f + random.m_188501_() * 0.2f);
            return;
        }
        if (roll < 28) {
            // a whisper, gets louder as the world gets worse
            player.m_6330_(ModSounds.WHISPER.get(), SoundSource.AMBIENT,
                    0.3f + intensity * 0.4f, 1.0f);
            return;
        }
        if (roll < 38) {
            // a distant call
            player.m_6330_(ModSounds.VOICE_NORVINOR_DISTANT.get(), SoundSource.AMBIENT,
                    0.45f, 1.0f);
            return;
        }
        if (roll < 48) {
            // ...and something steps out the moment it stops
            ModNetwork.toPlayer(player, new S2CAtmospherePacket(intensity, false, 100));
            MinecraftServer server = level.m_7654_();
            // The 110-tick delay is 10 ticks past the 100 sent with the atmosphere packet, so the
            // sighting follows the effect.
            DelayedTasks.schedule(server, 110, () -> {
                // The player is captured here, so check that they are still alive and connected
                // when the task finally runs.
                if (player.m_6084_() && !player.m_9232_()) {
                    SightingSpawner.spawnSighting(player);
                }
            });
            return;
        }
        if (roll < 58) {
            // a brief glimpse, nothing more
            SightingSpawner.spawnSighting(player);
            return;
        }
        // The band starts at 58 and its width is the configured chance × 30, truncated. At 0.5 it
        // takes rolls 58–72 and leaves 73–77 for the teleport. From about 0.67 it reaches 78, the
        // teleport band is empty, and higher values also swallow the particle and screen bands.
        if (roll < 58 + (int) (NorviNorConfig.C.fakeNorviNorChance.get() * 30)) {
            // a fake of him
            SightingSpawner.spawnFake(player);
            return;
        }
        if (roll < 78) {
            // a teleport sound
            player.m_6330_(ModSounds.TELEPORT.get(), SoundSource.AMBIENT, 0.5f, 1.0f);
            return;
        }
        if (roll < 84) {
            // particles that shouldn't be there
            strangeParticles(level, player);
            return;
        }
        if (roll < 90) {
            // screen effect, stronger with corruption
            ModNetwork.toPlayer(player, new S2CScreenFxPacket(
                    random.m_188499_() ? S2CScreenFxPacket.STATIC : S2CScreenFxPacket.EYES, 25, 0.5f + intensity * 0.5f));
            return;
        }
        // This follows the same pattern from 90: a chance of 0.05 gives rolls 90–94. At 0.1 or
        // more every remaining roll lands here, and the rarer events below are never reached.
        if (roll < 90 + (int) (NorviNorConfig.C.chatMessageChance.get() * 100)) {
            // an ambient sound with a puff of smoke somewhere nearby
            ambientSound(player, random);
            return;
        }

        // rarer, nastier events

        if (random.m_188501_() < NorviNorConfig.C.fakePlayerChance.get()) {
            spawnFakePlayer(player);
            return;
        }

        // only deep into corruption does he appear right behind the player
        if (intensity > 0.5f) {
            JumpscareSystem.spawnBehindAndScare(player);
        }
    }

    /**
     * In the peaceful epilogue there is no stalking: only an occasional calm voice and a reminder
     * of the diamond rule while diamonds remain.
     */
    private static void tickPeaceful(ServerPlayer player, WorldProgression world) {
        // There is no base chance, multiplier or cap here: each interval gives a flat 18% voice
        // and, independently, a 10% reminder.
        RandomSource random = player.m_217043_();
        if (random.m_188501_() < 0.18f) {
            // close by, gentle, almost kind
            player.m_6330_(ModSounds.VOICE_NORVINOR_CALM.get(), SoundSource.AMBIENT, 0.35f, 1.0f);
        }
        // occasionally nag them toward the last few diamonds - until the count is complete
        if (world.stage().atLeast(Stage.DIAMOND_RULE_KNOWN)
                && world.diamondsRemainingForPeace() > 0 && random.m_188501_() < 0.10f) {
            // The true flag shows it above the hotbar rather than in the chat log.
            player.m_5661_(Component.m_237115_("message.norvinor.reminder_rule")
                    .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC), true);
        }
    }

    private static void strangeParticles(ServerLevel level, ServerPlayer player) {
        // This uses the level's random, not the player's.
        RandomSource random = level.f_46441_;
        // The spot is offset −4..4 on x and z and 0..2 upward from the player's block.
        BlockPos pos = player.m_20183_().m_7918_(
                random.m_188503_(9) - 4, random.m_188503_(3), random.m_188503_(9) - 4);
        // two bursts of particles at a random spot near the player
        level.m_8767_(ParticleTypes.f_123746_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                12, 0.6, 0.6, 0.6, 0.01);
        level.m_8767_(ParticleTypes.f_123809_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                20, 0.8, 0.8, 0.8, 0.05);
    }

    private static void ambientSound(ServerPlayer player, RandomSource random) {
        // somewhere out of sight, never right on top of us
        double angle = random.m_188500_() * Math.PI * 2;
        // This places it 12 to 22 blocks out on a random bearing.
        double distance = 12 + random.m_188500_() * 10;
        double x = player.m_20185_() + Math.cos(angle) * distance;
        double z = player.m_20189_() + Math.sin(angle) * distance;
        // The sound is played to the player, and only the smoke goes to the offset point, one
        // block above the player's feet height.
        player.m_6330_(random.m_188499_() ? ModSounds.FOOTSTEPS.get() : ModSounds.WHISPER.get(),
                SoundSource.AMBIENT, 0.35f, 0.9f + random.m_188501_() * 0.2f);
        player.m_284548_().m_8767_(ParticleTypes.f_123762_, x, player.m_20186_() + 1.0, z,
                4, 0.3, 0.3, 0.3, 0.01);
    }

    private static void spawnFakePlayer(ServerPlayer player) {
        // The spawn can yield null, in which case nothing is renamed.
        FakeNorviNorEntity fake = SightingSpawner.spawnFake(player);
        if (fake != null) {
            // the fake carries the player's own name
            fake.m_6593_(Component.m_237113_(
                    player.m_36316_().getName()));
        }
    }

    // === the boss =============================================================================

    /**
     * When a player comes within range of the known shrine, between the coordinates being given
     * and the boss encounter, the boss steps out to meet them.
     */
    private static void checkShrineArrival(ServerPlayer player, ServerLevel level, WorldProgression world) {
        BlockPos shrine = world.shrinePos();
        if (shrine == null) return;
        // only between the coordinates being given and the boss encounter
        if (world.stage().below(Stage.COORDS_GIVEN) || world.stage().atLeast(Stage.BOSS_ENCOUNTER)) return;
        // Distance is measured in three dimensions between block positions.
        if (!player.m_20183_().m_123314_(shrine, SHRINE_TRIGGER_DISTANCE)) return;

        // The boss stands on the top surface of the shrine's column, ignoring leaves, rather than
        // at the shrine's own height.
        BlockPos standAt = new BlockPos(shrine.m_123341_(),
                level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, shrine.m_123341_(), shrine.m_123343_()),
                shrine.m_123343_());
        NorviNorEntity boss = kaiAsBoss(player, level, standAt);
        // When no boss could be produced, no music or title is played.
        if (boss == null) return;

        // boss music and title
        level.m_5594_(null, shrine, ModSounds.MUSIC_BOSS.get(), SoundSource.MUSIC, 1.0f, 1.0f);
        ProgressionManager.title(player,
                Component.m_237115_("boss.norvinor.title").m_130940_(ChatFormatting.DARK_RED),
                Component.m_237115_("boss.norvinor.subtitle"));
    }

    /**
     * Turns La Peace into the final boss near the given position. A sitting body is dropped and
     * discarded first; an existing body is reused or fetched, one carried by someone is released,
     * and only when neither exists is a new one spawned.
     *
     * @return the boss, or null if none could be produced.
     */
    @Nullable
    public static NorviNorEntity kaiAsBoss(ServerPlayer player, ServerLevel level, BlockPos feetPos) {
        CastControl.Whereabouts found = CastControl.findKai(
                level.m_7654_(), level, player.m_20182_());

        NorviNorEntity body = found.entity();
        // The pack is dropped before the body is discarded. The body is then treated as absent, so
        // a carrier or a fresh spawn takes over.
        if (body != null && body.isSitting()) {
            // a sitting body is removed and replaced
            body.dropPack();
            body.m_146870_();
            body = null;
        }

        NorviNorEntity host;
        if (body != null) {
            if (body.isBoss()) return body;                      // already the boss
            // A body already in this level and within 48 blocks of the player is converted in
            // place, and any other is fetched to the stand position.
            host = body.m_9236_() == level && body.m_20270_(player) <= 48
                    ? body
                    : CastControl.fetch(body, level, feetPos, 0);
        } else if (found.carrier() != null) {
            host = CastControl.unpocket(found.carrier(), level, feetPos);
        } else {
            // no body anywhere: spawn a new one
            host = ModEntities.LA_PEACE.get().m_20615_(level);
            // Entity creation can return null, and the method gives up then.
            if (host == null) return null;
            host.m_7678_(feetPos.m_123341_() + 0.5, feetPos.m_123342_(), feetPos.m_123343_() + 0.5, 0, 0);
            // The new body is initialised as an event spawn before being added to the level.
            host.m_6518_(level, level.m_6436_(feetPos),
                    MobSpawnType.EVENT, null, null);
            level.m_7967_(host);
        }
        // A fetch or release can also yield null.
        if (host == null) return null;

        // strip whatever he was doing
        host.clearOrder();
        host.clearBuild();
        host.clearSighting();
        host.becomeBoss();
        host.m_6710_(player);     // he knows exactly who this is for
        return host;
    }
}
