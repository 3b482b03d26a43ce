package com.norvinor.mod.event;

import com.norvinor.mod.registry.ModBlocks;
import com.norvinor.mod.registry.ModSounds;
import com.norvinor.mod.worldgen.NorviNorDimensions;
import com.norvinor.mod.worldgen.LapisStronghold;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Travel between the Lapis World and the Heaven overworld, with a per-player cooldown.
 * Leaving the Lapis World lands above the Lapis stronghold in Heaven; entering it lands on
 * the surface above the player's column, where a landing area and gate are prepared.
 */
public final class LapisWorldTravel {

    /**
     * The travel cooldown in ticks, shared by both directions. At 20 ticks per second, 100 ticks
     * is five seconds.
     */
    private static final int COOLDOWN_TICKS = 100;
    /** Surface Y of the Lapis World; players land one block above it. */
    private static final int SURFACE_Y = 50;

    /**
     * Holds the last travel tick for each player UUID. Entries leave only through forget, which
     * the logout handler calls.
     */
    private static final Map<UUID, Long> ARRIVED = new HashMap<>();

    private LapisWorldTravel() {}

    /** Teleports the player to the other world unless they travelled within the cooldown. */
    public static void travel(ServerPlayer player, ServerLevel level) {
        long now = level.m_46467_();
        Long last = ARRIVED.get(player.m_20148_());
        if (last != null && now - last < COOLDOWN_TICKS) return;
        // The stamp is written before the target world is looked up, so a failed lookup below
        // still starts the cooldown.
        ARRIVED.put(player.m_20148_(), now);

        // Any world other than the Lapis World counts as entering it, so travel from anywhere else
        // leads into the Lapis World.
        boolean fromLapis = level.m_46472_() == NorviNorDimensions.LAPIS_WORLD;
        ServerLevel target = player.f_8924_.m_129880_(
                fromLapis ? NorviNorDimensions.HEAVEN : NorviNorDimensions.LAPIS_WORLD);
        if (target == null) return;

        // Entering keeps the player's X and Z and fixes Y. Standing at (120, 70, -8), the player
        // lands at (120, 51, -8).
        BlockPos at = fromLapis
                ? LapisStronghold.locate(target).m_6630_(1)
                : new BlockPos(player.m_20183_().m_123341_(), SURFACE_Y + 1, player.m_20183_().m_123343_());

        level.m_5594_(null, player.m_20183_(), ModSounds.TELEPORT.get(), SoundSource.PLAYERS, 1.0F, 0.7F);
        // The second argument is true only when entering the Lapis World, so only that direction
        // rebuilds the landing area.
        player.changeDimension(target, new Teleporter(at, !fromLapis));
    }

    public static void forget(UUID id) {
        ARRIVED.remove(id);
    }

    /** Places the entity at the target; when arriving in the Lapis World it first prepares the landing area. */
    private record Teleporter(BlockPos target, boolean arriving) implements ITeleporter {

        @Override
        public Entity placeEntity(Entity entity, ServerLevel current, ServerLevel destination, float yaw,
                                  Function<Boolean, Entity> repositionEntity) {
            Entity moved = repositionEntity.apply(false);
            // prepare can run both here and in getPortalInfo. It only sets fixed blocks, so
            // running it twice gives the same result.
            if (arriving) prepare(destination);
            // Adding 0.5 centres the entity on the block's X and Z.
            moved.m_6021_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5);
            moved.m_20256_(Vec3.f_82478_);
            moved.f_19789_ = 0.0F;
            return moved;
        }

        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destination, Function<ServerLevel, PortalInfo> prev) {
            if (arriving) prepare(destination);
            return new PortalInfo(new Vec3(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5),
                    Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
        }

        /** Clears a 7x7 area four blocks high, lays a floor under it, and sets the gate below the target. */
        private void prepare(ServerLevel level) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    for (int dy = 0; dy < 4; dy++) {
                        level.m_7731_(target.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_(), 2);
                    }
                    level.m_7731_(target.m_7918_(dx, -1, dz), Blocks.f_50060_.m_49966_(), 2);
                }
            }
            // This runs after the loop, so the gate replaces the floor block directly under the
            // target at offset (0, -1, 0).
            level.m_7731_(target.m_7495_(), ModBlocks.LAPIS_GATE.get().m_49966_(), 2);
        }
    }
}
