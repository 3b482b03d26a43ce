package com.norvinor.mod.event;

import com.norvinor.mod.entity.FakeNorviNorEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns La Peace sightings and fakes at a distance from a player, standing on the ground and looking at them.
 */
public final class SightingSpawner
{
	// Distance range from the player for a sighting.
	private static final double MIN_DISTANCE = 30;
	private static final double MAX_DISTANCE = 50;

	private SightingSpawner() {}

	/**
	 * Spawns a La Peace sighting near the given player. Returns null if the world is peaceful, La Peace has not
	 * been introduced yet, a Kai is already present, no spot was found, or the entity could not be created.
	 */
	@Nullable
	public static NorviNorEntity spawnSighting(ServerPlayer player)
	{
		ServerLevel level = player.m_284548_();
		WorldProgression prog = WorldProgression.get(level);
		if (prog.isPeaceful()) return null;

		// No sightings until La Peace has been introduced.
		if (!introduced(prog)) return null;

		// Do not step on a Kai already present.
		if (CastControl.findKai(player.f_8924_, level, player.m_20182_()).exists()) return null;

		BlockPos spot = findViewingSpot(level, player);
		if (spot == null) return null;

		NorviNorEntity lp = ModEntities.LA_PEACE.get().m_20615_(level);
		if (lp == null) return null;

		// The 0.5 offsets centre the entity on the block.
		lp.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0, 0);
		lp.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
		lp.setMood(NorviNorMood.fromCorruption(prog.corruptionFraction()));
		lp.markSighting();
		lp.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_20182_());

		level.m_7967_(lp);

		return lp;
	}

	/**
	 * Spawns a fake La Peace of a random kind near the given player, under the same conditions as a sighting.
	 */
	@Nullable
	public static FakeNorviNorEntity spawnFake(ServerPlayer player)
	{
		ServerLevel level = player.m_284548_();
		WorldProgression prog = WorldProgression.get(level);
		if (prog.isPeaceful()) return null;
		if (!introduced(prog)) return null;
		if (CastControl.findKai(player.f_8924_, level, player.m_20182_()).exists()) return null;

		BlockPos spot = findViewingSpot(level, player);
		if (spot == null) return null;

		FakeNorviNorEntity fake = ModEntities.FAKE_LA_PEACE.get().m_20615_(level);
		if (fake == null) return null;

		fake.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0, 0);

		// Kind 0 half the time, kind 1 a third of the time, kind 2 a sixth.
		int kind = switch (player.m_217043_().m_188503_(6))
		{
			case 0, 1 -> 1;
			case 2 -> 2;
			default -> 0;
		};
		fake.setKind((byte) kind);
		fake.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_20182_());

		level.m_7967_(fake);
		return fake;
	}

	private static boolean introduced(WorldProgression prog)
	{
		return prog.stage().atLeast(Stage.LAPIS_FOUND);
	}

	/** A ground spot roughly in the direction the player is looking, or null after 20 failed tries. */
	@Nullable
	private static BlockPos findViewingSpot(ServerLevel level, ServerPlayer player)
	{
		Vec3 look = player.m_20154_();
		// atan2(z, x) pairs with cos for x and sin for z below, so angle 0 lies along +x.
		double facing = Math.atan2(look.f_82481_, look.f_82479_);

		for (int attempt = 0; attempt < 20; attempt++)
		{
			// Up to 70° either side of the look direction.
			double cone = Math.toRadians(70);
			// The random value maps from [0, 1) to [-1, 1), keeping the angle within 70° of the
			// look direction.
			double angle = facing + (level.f_46441_.m_188500_() * 2 - 1) * cone;
			// Distance falls in [30, 50) blocks.
			double dist = MIN_DISTANCE + level.f_46441_.m_188500_() * (MAX_DISTANCE - MIN_DISTANCE);

			int x = (int) (player.m_20185_() + Math.cos(angle) * dist);
			int z = (int) (player.m_20189_() + Math.sin(angle) * dist);

			// The scan covers from 6 above the player's feet down 23 blocks, so a spot lies
			// between 7 above and 16 below.
			BlockPos ground = groundAt(level, x, (int) player.m_20186_() + 6, z);
			if (ground != null) return ground;
		}
		return null;
	}

	/** Scans down from startY for a solid block with two air blocks above it, returning the spot above it. */
	@Nullable
	private static BlockPos groundAt(ServerLevel level, int x, int startY, int z)
	{
		BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos(x, startY, z);
		for (int i = 0; i < 24; i++)
		{
			if (level.m_151570_(mp)) return null;
			// The standing block needs two free blocks above it, room for a two-high body.
			if (!level.m_8055_(mp).m_60795_()
					&& level.m_8055_(mp.m_7494_()).m_60795_()
					&& level.m_8055_(mp.m_6630_(2)).m_60795_())
			{
				// The returned position is the block above the ground, where the entity's feet go.
				return mp.m_7494_().m_7949_();
			}
			mp.m_122184_(0, -1, 0);
		}
		return null;
	}
}
