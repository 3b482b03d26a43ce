package com.norvinor.mod.ai;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.worldgen.NorviNorPortal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Describes what is really in the world, around a player, at a place or in a
 * direction, as plain text for La Peace to speak from.
 */
public final class Surroundings {

    /**
     * Half-width in blocks of the square sampled around the player, and of the sideways sweep
     * ahead. Raising it multiplies the block reads in both topBlocks and describeDirection.
     */
    private static final int SCAN = 12;
    private static final int TOP_BLOCKS = 4;

    private Surroundings() {
    }

    /**
     * What is right here: biome, dimension, height, weather, what they hold,
     * the most common blocks and the mobs nearby, leaving out the one who speaks.
     */
    public static String describe(ServerPlayer player, NorviNorBrain.Speaker speaker) {
        ServerLevel level = player.m_284548_();
        StringBuilder out = new StringBuilder("WHAT YOU CAN SEE RIGHT NOW:").append('\n');

        out.append("- Biome: ").append(biomeName(level, player.m_20183_())).append('\n');
        out.append("- Where: ").append(place(player)).append('\n');
        // Only heights strictly below 40 get the underground note, so 40 itself reads as plain
        // height.
        out.append("- Height: ").append(player.m_146904_())
                .append(player.m_146904_() < 40 ? " (deep underground)" : "").append('\n');
        // The storm check comes first, so a storm is never reported as plain rain.
        out.append("- Weather: ").append(level.m_46470_() ? "a storm"
                : level.m_46471_() ? "raining" : "clear").append('\n');

        // An empty hand gives null, and the line is left out rather than printed empty.
        String held = held(player);
        if (held != null) {
            out.append("- They are holding: ").append(held).append('\n');
        }
        String around = topBlocks(level, player.m_20183_());
        if (!around.isEmpty()) {
            out.append("- Blocks around you: ").append(around).append('\n');
        }
        String mobs = nearbyMobs(level, player, speaker);
        if (!mobs.isEmpty()) {
            out.append("- Also here: ").append(mobs).append('\n');
        }

        out.append("- Use this if they ask where you are or what is around. ")
                .append("Never read it out as a list.").append('\n');
        return out.toString();
    }

    /**
     * Where a named place lies from the eye, and the blocks actually there.
     * When its chunk is not loaded, she is told it is too far away to see.
     */
    public static String describePlace(ServerLevel level, Vec3 eye, BlockPos place, String name) {
        var at = Vec3.m_82512_(place);
        // The square root turns the squared distance into blocks, and the cast rounds down, so 7.9
        // becomes 7. The distance is in three dimensions, from the eye to the block centre.
        int distance = (int) Math.sqrt(eye.m_82557_(at));
        String where = compass(eye, at);
        String address = place.m_123341_() + " " + place.m_123342_() + " " + place.m_123343_();

        // This returns before any block is read, so nothing from an unloaded spot reaches the
        // description.
        if (!level.m_46749_(place)) {
            return "- " + name + " is at " + address + ", " + distance + " blocks to the "
                    + where + ". It is too far away for you to see. Say you cannot make it out from here.\n";
        }

        // Count the blocks around the place itself instead of around the feet.
        Map<String, Integer> seen = new LinkedHashMap<>();
        // The box is 15 wide, 11 high and 15 deep, from 2 below to 8 above: 2475 positions, every
        // one read.
        for (BlockPos p : BlockPos.m_121940_(place.m_7918_(-7, -2, -7), place.m_7918_(7, 8, 7))) {
            BlockState state = level.m_8055_(p);
            if (state.m_60795_()) {
                continue;
            }
            // Locale.ROOT keeps lowercasing the same on every system locale. Unlike topBlocks,
            // these names are stored lowercased.
            seen.merge(state.m_60734_().m_49954_().getString().toLowerCase(Locale.ROOT),
                    1, Integer::sum);
        }
        // Counts here are at most 2475, so the subtraction cannot overflow. The sort is stable on
        // this ordered stream, so ties keep the order they were first seen.
        String blocks = seen.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(12)
                .map(e -> e.getKey() + " (" + e.getValue() + ")")
                .reduce((a, b) -> a + ", " + b)
                .orElse("nothing but air");

        return "- " + name + " is at " + address + ", " + distance + " blocks to the "
                + where + " of you. The blocks actually there, with how many: " + blocks + ".\n"
                + "- Describe it using ONLY those blocks. Anything not in that list is not there: "
                + "no glass listed means no windows, no door listed means no door. Never guess.\n";
    }

    /** The compass point ("south-east") from one position to another, or "right here" when close. */
    public static String compass(Vec3 from, Vec3 to) {
        // Only the horizontal offset counts here, and height is ignored.
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        // Anything under 2 blocks away on the ground plane (squared distance below 4) has no
        // sensible direction.
        if (dx * dx + dz * dz < 4) {
            return "right here";
        }
        // Minecraft: south is +z, east is +x.
        double degrees = Math.toDegrees(Math.atan2(dz, dx));
        // atan2 returns -180 to 180, and this maps it into 0 to 360. For example, -90 becomes 270,
        // which is north.
        degrees = (degrees + 360) % 360;
        String[] points = {"east", "south-east", "south", "south-west",
                "west", "north-west", "north", "north-east"};
        // Angles from 337.5 up round to 8, and the modulo wraps them back to east. For example,
        // 350/45 = 7.78 rounds to 8, which gives index 0.
        return points[(int) Math.round(degrees / 45.0) % 8];
    }

    /**
     * What lies in the direction she turned to: the most common blocks in the
     * loaded ground ahead, and any living things moving about there.
     */
    public static String describeDirection(ServerLevel level, Vec3 from, Direction dir) {
        Map<String, Integer> tops = new LinkedHashMap<>();
        BlockPos stand = BlockPos.m_274446_(from);
        // Under a roof there is no surface to look at: if the sky cannot be
        // seen, look for what is at eye level instead.
        boolean underOpenSky = level.m_45527_(stand);
        Direction side = dir.m_122427_();

        // Ten rows ahead (4 to 40, step 4) by seven columns across (-12 to 12, step 4) give 70
        // sampled columns.
        for (int ahead = 4; ahead <= 40; ahead += 4) {
            for (int across = -SCAN; across <= SCAN; across += 4) {
                int x = stand.m_123341_() + dir.m_122429_() * ahead + side.m_122429_() * across;
                int z = stand.m_123343_() + dir.m_122431_() * ahead + side.m_122431_() * across;
                // The y of 0 only serves the loaded check. Columns in unloaded chunks are skipped,
                // not counted as empty.
                if (!level.m_46805_(new BlockPos(x, 0, z))) {
                    continue;
                }
                BlockPos surface = null;
                if (underOpenSky) {
                    // The surface heightmap gives the first height above the top block, so
                    // subtracting 1 lands on that block.
                    int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                    surface = new BlockPos(x, y, z);
                } else {
                    // Inside: take the first solid block from head height down
                    // to below the feet.
                    for (int up = 1; up >= -2 && surface == null; up--) {
                        // Four heights are checked, from one above the feet to two below. The
                        // first that is not air wins.
                        BlockPos check = new BlockPos(x, stand.m_123342_() + up, z);
                        if (!level.m_8055_(check).m_60795_()) {
                            surface = check;
                        }
                    }
                }
                if (surface == null) {
                    continue;
                }
                BlockState state = level.m_8055_(surface);
                // A heightmap column can still yield air, so it is skipped here.
                if (state.m_60795_()) {
                    continue;
                }
                tops.merge(state.m_60734_().m_49954_().getString().toLowerCase(Locale.ROOT),
                        1, Integer::sum);
            }
        }

        // Only names are kept, up to six, most common first, with no counts.
        String blocks = tops.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(6)
                .map(Map.Entry::getKey)
                .reduce((a, b) -> a + ", " + b)
                .orElse("nothing you can make out");

        // And anything alive moving about in it.
        String alive = "";
        // The box runs from the eye 40 blocks along the direction, widened by 12 sideways and 8 up
        // and down. La Peace herself is never listed.
        var movers = level.m_6249_(null,
                new AABB(from,
                        from.m_82520_(dir.m_122429_() * 40.0, 0, dir.m_122431_() * 40.0)).m_82377_(SCAN, 8, SCAN),
                e -> e instanceof LivingEntity
                        && !(e instanceof NorviNorEntity));
        List<String> beings = new ArrayList<>();
        for (var m : movers) {
            beings.add(m.m_6095_().m_20676_().getString().toLowerCase(Locale.ROOT));
        }
        if (!beings.isEmpty()) {
            // Duplicates are dropped before the limit, so up to four different kinds are named.
            alive = beings.stream().distinct().limit(4).reduce((a, b) -> a + ", " + b).orElse("");
        }

        StringBuilder out = new StringBuilder();
        out.append("- You have turned and are looking ").append(dir.m_122433_()).append('.').append(' ');
        out.append("What is really out there: ").append(blocks);
        if (!alive.isEmpty()) {
            out.append("; moving about: ").append(alive);
        }
        out.append('.');
        out.append('\n');
        out.append("- Say what you see using only that. Never invent anything else.").append('\n');
        return out.toString();
    }

    private static String biomeName(ServerLevel level, BlockPos pos) {
        // The biome's key path is used with underscores turned into spaces. A biome without a key
        // reads as "somewhere".
        return level.m_204166_(pos).m_203543_()
                .map(k -> k.m_135782_().m_135815_().replace('_', ' '))
                .orElse("somewhere");
    }

    private static String place(ServerPlayer player) {
        ResourceKey<Level> dim = player.m_9236_().m_46472_();
        if (dim == NorviNorPortal.LA_PEACE) {
            return "your own world, the lapis one, past the portal";
        }
        if (dim == Level.f_46429_) {
            return "the nether";
        }
        if (dim == Level.f_46430_) {
            return "the end";
        }
        // Every other dimension, including any besides these four, is described as the overworld.
        return "the overworld";
    }

    private static String held(ServerPlayer player) {
        ItemStack item = player.m_21205_();
        if (item.m_41619_()) {
            return null;
        }
        // The count comes first, then the display name, so a stack of 16 reads "16 " followed by
        // the name.
        return item.m_41613_() + " " + item.m_41786_().getString();
    }

    private static String topBlocks(ServerLevel level, BlockPos centre) {
        Map<String, Integer> seen = new LinkedHashMap<>();
        // A sparse sample every 3 blocks across and 2 up: 9 x 5 x 9 = 405 reads. Names are kept as
        // displayed, not lowercased.
        for (int dx = -SCAN; dx <= SCAN; dx += 3) {
            for (int dy = -4; dy <= 4; dy += 2) {
                for (int dz = -SCAN; dz <= SCAN; dz += 3) {
                    BlockState state = level.m_8055_(centre.m_7918_(dx, dy, dz));
                    if (state.m_60795_()) {
                        continue;
                    }
                    String name = state.m_60734_().m_49954_().getString();
                    seen.merge(name, 1, Integer::sum);
                }
            }
        }
        // Most common first.
        return seen.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(TOP_BLOCKS)
                .map(Map.Entry::getKey)
                .reduce((a, b) -> a + ", " + b)
                .orElse("");
    }

    private static String nearbyMobs(ServerLevel level, ServerPlayer player, NorviNorBrain.Speaker speaker) {
        Map<String, Integer> seen = new LinkedHashMap<>();
        // The search box is the player's box grown by 16. The player is passed as the entity to
        // leave out, and the speaker's own kind is skipped, so they never see themselves here.
        for (Entity entity : level.m_45933_(player, player.m_20191_().m_82400_(16))) {
            if (entity instanceof ItemEntity || !(entity instanceof LivingEntity)
                    || (speaker == NorviNorBrain.Speaker.SPEED ? entity instanceof SpeedEntity : entity instanceof NorviNorEntity)) {
                continue;
            }
            String name = entity.m_6095_().m_20676_().getString();
            seen.merge(name, 1, Integer::sum);
        }
        // There is no sorting here: the first four kinds found are named, with a count only when
        // there is more than one, such as "3 " plus the name.
        return seen.entrySet().stream()
                .limit(4)
                .map(e -> e.getValue() > 1 ? e.getValue() + " " + e.getKey() : e.getKey())
                .reduce((a, b) -> a + ", " + b)
                .orElse("");
    }
}
