package com.norvinor.mod.dialogue;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.network.S2CSpeakPacket;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Sends scripted voice moments to every player near the speaker. Only the track name goes
 * over the network; the client plays the line.
 */
public final class Moments {

    /** How far the voice carries. */
    private static final double RANGE = 28.0;

    private Moments() {}

    /** Plays a Kai moment near the given entity. */
    public static void kai(ServerLevel level, Entity at, String line) {
        send(level, at, line, false);
    }

    /** Plays a Speed moment near the given entity. */
    public static void speed(ServerLevel level, Entity at, String line) {
        send(level, at, line, true);
    }

    /**
     * A null speaker is logged and dropped. Otherwise every player found within RANGE (28) of the
     * speaker gets one packet, and the log shows the count, which can be zero. The speed flag
     * picks which voice the client uses.
     */
    private static void send(ServerLevel level, Entity at, String line, boolean speed) {
        if (at == null) {
            NorviNorMod.LOG.info("Moment '{}' skipped: nobody to say it.", line);
            return;
        }
        List<ServerPlayer> near = level.m_45976_(
                ServerPlayer.class, at.m_20191_().m_82400_(RANGE));
        NorviNorMod.LOG.info("Moment '{}' ({}) sent to {} player(s).",
                line, speed ? "Speed" : "Kai", near.size());
        // Each nearby player gets a separate packet. With nobody near, nothing is sent and only
        // the log line remains.
        for (ServerPlayer player : near) {
            // No translation key: the track name alone identifies the line.
            ModNetwork.toPlayer(player, new S2CSpeakPacket("", true, speed, line));
        }
    }
}
