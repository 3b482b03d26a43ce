package com.norvinor.mod.event;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Decides whether a player can "witness" a Spirit standing in the open.
 *
 * <p>Only non-spectator players count. A player must be within range, be
 * looking roughly toward the Spirit, and have an unobstructed line of sight
 * to it. The bar is "this player could plausibly have looked at it," not
 * "some player somewhere in range."</p>
 */
public final class Witness {
    /** How far the Spirit may be before it simply cannot be seen. */
    private static final double RANGE = 22.0;

    /** Minimum facing alignment (dot product) of the player's gaze toward
     * the Spirit for it to count as actually looking. 0.35 is within roughly
     * 70 degrees of where the eyes point. */
    private static final double VIEW_CONE = 0.35;

    private Witness() {
    }

    /**
     * Returns the single witnessing {@link ServerPlayer} whose gaze most
     * directly aligns with the Spirit, or {@code null} if nobody qualifies.
     */
    public static ServerPlayer watching(ServerLevel level, Entity spirit) {
        // Null until some player passes every check; returned as-is when nobody qualifies.
        ServerPlayer best = null;
        // Starting at VIEW_CONE means any player who clears the cone check can win, and the null
        // test below lets a dot exactly equal to VIEW_CONE still count.
        double bestDot = VIEW_CONE;
        for (ServerPlayer candidate : level.m_45976_(ServerPlayer.class,
                spirit.m_20191_().m_82400_(RANGE))) {
            // The box reaches past RANGE toward its corners, so the distance is checked as in canSee.
            if (candidate.m_5833_() || candidate.m_20270_(spirit) > RANGE) {
                continue;
            }
            // Aim at the Spirit's mid-height rather than its feet, measured from the player's
            // eyes.
            Vec3 toSpirit = spirit.m_20182_().m_82520_(0, spirit.m_20206_() / 2.0, 0)
                    .m_82546_(candidate.m_146892_());
            // Eyes practically on the target point give no usable direction to normalize, so this
            // player is skipped.
            if (toSpirit.m_82553_() < 1.0e-4) {
                continue;
            }
            Vec3 look = candidate.m_20154_().m_82541_();
            double dot = look.m_82526_(toSpirit.m_82541_());
            if (dot < VIEW_CONE) {
                continue; // not looking in its direction
            }
            // Verify nothing solid sits between the eyes and the Spirit.
            if (!candidate.m_142582_(spirit)) {
                continue;
            }
            // Only a strictly larger dot replaces the current best, so ties keep the earlier
            // player.
            if (dot > bestDot || best == null) {
                bestDot = dot;
                best = candidate;
            }
        }
        return best;
    }

    /** @return {@code true} if {@code player} could plausibly see {@code spirit}. */
    public static boolean canSee(ServerPlayer player, Entity spirit) {
        if (player.m_5833_()) {
            return false;
        }
        if (player.m_20270_(spirit) > RANGE) {
            return false;
        }
        Vec3 toSpirit = spirit.m_20182_().m_82520_(0, spirit.m_20206_() / 2.0, 0)
                .m_82546_(player.m_146892_());
        // Unlike watching(), eyes on the target point count as seeing it, with no cone or sight
        // check.
        if (toSpirit.m_82553_() < 1.0e-4) {
            return true;
        }
        Vec3 look = player.m_20154_().m_82541_();
        return look.m_82526_(toSpirit.m_82541_()) >= VIEW_CONE && player.m_142582_(spirit);
    }
}
