package com.norvinor.mod.event;

import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CJumpscarePacket;
import com.norvinor.mod.network.S2CScreenFxPacket;
import com.norvinor.mod.progression.PlayerData;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;

/**
 * Coordinates the server-side half of every jumpscare. Each entry point is idempotent and
 * cooldown-aware — repeatedly calling {@code screen} is safe; only the first call within
 * the cooldown window goes out.
 */
public final class JumpscareSystem {

    // 30 seconds between successive scares from anything we generate.
    private static final int COOLDOWN_TICKS = 600;

    /**
     * Sent as the variant field of S2CJumpscarePacket. Only screen lets the caller choose the
     * value; the other paths always send VARIANT_FACE.
     */
    public static final int VARIANT_FACE    = 0;
    public static final int VARIANT_CAVE    = 1;
    public static final int VARIANT_CHEST   = 2;
    public static final int VARIANT_DOOR    = 3;
    public static final int VARIANT_CLOSER  = 4;

    private JumpscareSystem() {}

    /** True if the player is eligible to be jumpscared right now. */
    public static boolean canScare(ServerPlayer player) {
        // Any single failing gate blocks the scare without touching the stored tick, so no
        // cooldown is spent.
        if (!ProgressionManager.isUnlocked(player)) return false;
        if (WorldProgression.get(player.m_284548_()).isPeaceful()) return false;
        long now = player.m_9236_().m_46467_();
        // 600 ticks is 30 seconds at 20 ticks per second. For example, a scare at tick 1000 allows
        // the next at tick 1600 or later.
        return now - PlayerData.lastJumpscareTick(player) >= COOLDOWN_TICKS;
    }

    private static void markScared(ServerPlayer player) {
        PlayerData.setLastJumpscareTick(player, player.m_9236_().m_46467_());
    }

    /** Pop a scare picture + screen effect + scream to the player. No entity in-world. */
    public static void screen(ServerPlayer player, int variant) {
        if (!canScare(player)) return;
        // The tick is stored before anything is sent, so any further call within the cooldown
        // returns at canScare.
        markScared(player);
        ModNetwork.toPlayer(player, new S2CJumpscarePacket(variant, 18, false));
        ModNetwork.toPlayer(player, new S2CScreenFxPacket(S2CScreenFxPacket.RED_PULSE, 30, 0.8f));
        player.m_6330_(ModSounds.JUMPSCARE.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    /** Make the given La Peace stare at the player with a terrifying face and send the scare. */
    public static void behindPlayer(ServerPlayer player, NorviNorEntity kai) {
        if (!canScare(player)) return;
        markScared(player);
        kai.stareAt(player, 40);
        kai.setFace(NorviNorFace.TERRIFYING);
        kai.setRedEyes(true);
        ModNetwork.toPlayer(player, new S2CJumpscarePacket(VARIANT_FACE, 20, false));
        player.m_6330_(ModSounds.JUMPSCARE.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    /** Scare the player with a La Peace right behind them, spawning one if needed. */
    public static void spawnBehindAndScare(ServerPlayer player) {
        // Checked up front so that neither a lookup nor a spawn happens while on cooldown.
        if (!canScare(player)) return;
        ServerLevel level = player.m_284548_();

        // Prefer reusing an existing Kai if one is nearby — otherwise spawn one.
        NorviNorEntity kai = CastControl.kaiNear(level, player.m_20182_());
        if (kai != null) {
            behindPlayer(player, kai);
            return;
        }

        // A Kai that exists but is not nearby is never duplicated here; the player gets the
        // picture-only scare instead.
        if (CastControl.findKai(player.f_8924_, level, player.m_20182_()).exists()) {
            // Kai exists somewhere but not nearby; fall back to the screen flash.
            screen(player, VARIANT_FACE);
            return;
        }

        // Summon a La Peace slightly behind the player for the classic "she's behind you" feel.
        BlockPos pos = BlockPos.m_274446_(
                player.m_20182_().m_82546_(player.m_20154_().m_82541_().m_82490_(1.8)));
        // The position moves at most three steps while the m_60795_ check fails. After the third
        // step it is used without being checked again.
        for (int i = 0; i < 3; i++) {
            if (level.m_8055_(pos).m_60795_()) break;
            pos = pos.m_7494_();
        }
        NorviNorEntity spawned = ModEntities.LA_PEACE.get().m_20615_(level);
        // Returning here leaves the cooldown unspent, because nothing has been marked yet.
        if (spawned == null) return;
        // The yaw is turned 180 degrees from the player's yaw, and the position is centred on the
        // block.
        spawned.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, player.m_146908_() + 180f, 0f);
        spawned.m_6518_(level, level.m_6436_(pos),
                MobSpawnType.EVENT, null, null);
        spawned.setFace(NorviNorFace.TERRIFYING);
        spawned.setRedEyes(true);
        level.m_7967_(spawned);

        // The canScare check inside behindPlayer still passes, since markScared has not run on
        // this path.
        behindPlayer(player, spawned);
    }

    /** Ultra-rare event, the kind nobody forgets. */
    public static boolean tryUltraRare(ServerPlayer player) {
        if (!canScare(player)) return false;
        var rand = player.m_217043_();
        // A config chance of 0 never fires and 1 or more always fires, since the random float is
        // drawn from [0, 1).
        if (rand.m_188501_() >= NorviNorConfig.C.ultraRareJumpscareChance.get()) return false;
        markScared(player);
        // Long face scare + screen effect + scream.
        ModNetwork.toPlayer(player, new S2CJumpscarePacket(VARIANT_FACE, 45, true));
        // Unlike screen, this sends a longer effect, and the scream plays on SoundSource.MASTER.
        ModNetwork.toPlayer(player, new S2CScreenFxPacket(S2CScreenFxPacket.STATIC, 60, 1.0f));
        player.m_6330_(ModSounds.JUMPSCARE_ULTRA.get(), SoundSource.MASTER, 1.0f, 1.0f);
        return true;
    }
}
