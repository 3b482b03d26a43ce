package com.norvinor.mod.event;

import com.norvinor.mod.dialogue.Moments;
import com.norvinor.mod.dialogue.TheAdvice;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.progression.DelayedTasks;
import com.norvinor.mod.progression.Gifts;
import com.norvinor.mod.progression.ProgressionManager;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModItems;
import com.norvinor.mod.registry.ModSounds;
import com.norvinor.mod.worldgen.NorviNorDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The closing scene, played out on a timer.
 *
 * After the boss falls Kai comes to the player and congratulates them, then the player is taken
 * to the Heaven dimension. There Kai takes the throne by the lake, gives his advice, and the Eye
 * of Lapis is handed out to everyone present.
 */
public final class Ascension {

    /** The fixed centre of the throne room. */
    public static final BlockPos THRONE = new BlockPos(0, -59, 0);

    // The timeline, in ticks. The first three count from the boss's defeat, the rest from the
    // arrival in Heaven.
    /** Kai comes to the player. */
    private static final int HE_ARRIVES = 80 + 160;
    /** His "Congratulations!" reaching the player. */
    private static final int HE_CONGRATULATES = 80 + 220;
    /** The player is taken up to Heaven. */
    private static final int HE_TAKES_YOU = 80 + 380;
    /** Kai takes his seat on the throne. */
    private static final int HE_STANDS = 80;
    /** His advice begins. */
    private static final int HE_ADVISES = 160;
    /** The Eye of Lapis is handed out, shortly before the advice's spoken moment. */
    private static final int HE_GIVES = 160 + TheAdvice.spokenAt() - 20;
    /** The advice ends here, and with it the scene. */
    private static final int HE_ENDS = 160 + TheAdvice.lengthTicks();

    /** How far the lake runs each way from the throne along the boardwalk. */
    private static final int CHANNEL_LENGTH = 70;
    /** The lake's base half-width. */
    private static final int CHANNEL_HALF_WIDTH = 16;
    /** Water surface. */
    private static final int WATER_Y = -59;
    /** The platform's deck level. */
    private static final int DECK_Y = -58;

    /** True while the scene runs. */
    private static volatile boolean sceneRunning;

    private Ascension() {
    }

    /**
     * Starts the scene, once per world: the boss is marked defeated, and Kai's arrival, his
     * congratulations and the ascent are scheduled.
     */
    public static void begin(ServerLevel level, ServerPlayer player) {
        WorldProgression progression = WorldProgression.get(level);
        // Returning on false stops a second call before it changes anything, so the stage is not
        // re-advanced and the scene is not scheduled twice.
        if (!progression.markAscension()) {
            return;
        }
        progression.advanceTo(Stage.BOSS_DEFEATED);
        progression.markBossDefeated();

        // The three tasks are scheduled at the same moment, so their delays all count from the
        // defeat: arrival at 240 ticks, congratulations at 300, ascent at 460.
        DelayedTasks.schedule(level.m_7654_(), HE_ARRIVES, () -> arrive(level, player));
        DelayedTasks.schedule(level.m_7654_(), HE_CONGRATULATES, () -> congratulate(level, player));
        DelayedTasks.schedule(level.m_7654_(), HE_TAKES_YOU, () -> ascend(player));
    }

    /**
     * A free, standable cell near a column: the first one with three clear blocks, searching up
     * first and then down. Falls back to the given position.
     */
    private static BlockPos standingRoom(ServerLevel level, BlockPos feet) {
        // The search goes upward first, so a spot buried in terrain rises to the surface before a
        // cave below is tried. If nothing within 8 either way fits, the original position is kept
        // even if blocked.
        for (int up = 0; up <= 8; up++) {
            BlockPos at = feet.m_6630_(up);
            if (fits(level, at)) {
                return at;
            }
        }
        for (int down = 1; down <= 8; down++) {
            BlockPos at = feet.m_6625_(down);
            if (fits(level, at)) {
                return at;
            }
        }
        return feet;
    }

    private static boolean fits(ServerLevel level, BlockPos at) {
        return level.m_8055_(at).m_60795_()
            && level.m_8055_(at.m_7494_()).m_60795_()
            && level.m_8055_(at.m_6630_(2)).m_60795_();
    }

    /** Brings Kai to the player, or spawns him behind them if he is nowhere to be found. */
    private static void arrive(ServerLevel level, ServerPlayer player) {
        if (player.m_9232_() || !player.m_6084_()) {
            return;
        }
        // Kai is already at hand: he just walks over.
        NorviNorEntity present = CastControl.kaiNear(level, player.m_20182_());
        // A nearby Kai only walks over, and only if he can take orders. He is never moved by
        // force.
        if (present != null) {
            if (present.canTakeOrders()) {
                present.orderGo(player.m_20183_(), false);
            }
            return;
        }

        // Otherwise he is fetched, or let out of whoever carries him, a few steps behind the player.
        CastControl.Whereabouts where = CastControl.findKai(level.m_7654_(), level, player.m_20182_());
        BlockPos near = standingRoom(level, ChatEvents.behind(level, player, 6.0));

        if (where.entity() != null) {
            // A Kai found elsewhere who is the boss or sitting is left where he is, and no new one
            // is spawned.
            if ((!where.entity().isBoss()) && !where.entity().isSitting()) {
                NorviNorEntity fetched = CastControl.fetch(where.entity(), level, near, 0.0);
                if (fetched.canTakeOrders()) {
                    fetched.orderGo(player.m_20183_(), false);
                }
            }
            return;
        }

        if (where.carrier() != null) {
            NorviNorEntity kai = CastControl.unpocket(where.carrier(), level, near);
            if (kai != null && kai.canTakeOrders()) {
                kai.orderGo(player.m_20183_(), false);
            }
            return;
        }

        // No Kai anywhere: a new one appears behind the player, facing them.
        Vec3 look = player.m_20154_();
        Vec3 away = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // When the player looks straight up or down, the horizontal look vector is near zero
        // (under 0.01 long) and cannot be normalised, so +z is used instead.
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(0.0, 0.0, 1.0);
        }
        // The spot is six blocks behind the player, measured horizontally.
        Vec3 spot = player.m_20182_().m_82546_(away.m_82541_().m_82490_(6.0));
        BlockPos feet = standingRoom(level, BlockPos.m_274561_(spot.f_82479_, player.m_20186_(), spot.f_82481_));
        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(level);
        if (kai == null) {
            return;
        }
        // The +180 yaw turns Kai toward the player. The look-at call then aims him at the player's
        // eyes.
        kai.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5,
            player.m_146908_() + 180.0F, 0.0F);
        kai.m_6518_(level, level.m_6436_(feet), MobSpawnType.EVENT, null, null);
        kai.m_7618_(EntityAnchorArgument.Anchor.EYES, player.m_146892_());
        level.m_7967_(kai);
        level.m_5594_(null, feet, ModSounds.VOICE_NORVINOR.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123810_, feet.m_123341_() + 0.5, feet.m_123342_() + 1.0,
            feet.m_123343_() + 0.5, 40, 0.5, 1.0, 0.5, 0.05);
    }

    /** "Congratulations!" reaches the player and everyone watching. */
    private static void congratulate(ServerLevel level, ServerPlayer player) {
        if (player.m_9232_()) {
            return;
        }
        NorviNorEntity kai = CastControl.kaiNear(level, player.m_20182_());
        if (kai != null) {
            Moments.kai(level, kai, "congrats");
        }
        MutableComponent line = Component.m_237115_("dialogue.norvinor.congrats")
            .m_130940_(ChatFormatting.AQUA);
        for (ServerPlayer watcher : witnesses(level, player, 256.0)) {
            watcher.m_213846_(line);
        }
    }

    /** Everyone present for the scene, always including the player. */
    static List<ServerPlayer> witnesses(ServerLevel world, ServerPlayer player, double range) {
        List<ServerPlayer> found = new ArrayList<>(world.m_45976_(
            ServerPlayer.class, player.m_20191_().m_82400_(range)));
        // The list is copied so the player can be added. The contains check keeps the player from
        // being counted twice. Because the player is added whatever level they are in, a player
        // who has left still receives the gift.
        if (!found.contains(player)) {
            found.add(player);
        }
        return found;
    }

    /**
     * Plays the Heaven part of the scene again.
     */
    public static void replay(ServerPlayer player) {
        ascend(player);
    }

    // ===================================================================================
    // the ascent, and the throne room
    // ===================================================================================

    /** Takes the player to Heaven, with Kai following, and schedules the rest of the scene. */
    private static void ascend(ServerPlayer player) {
        ServerLevel heaven = player.f_8924_.m_129880_(NorviNorDimensions.HEAVEN);
        if (heaven == null) {
            return;
        }
        // This is set on every ascent, including a replay. It is cleared only by finish() or a
        // server stop.
        sceneRunning = true;
        buildThroneRoom(heaven);
        weed(heaven);
        // Weeding and tidying run on every ascent. buildThroneRoom returns early once the room
        // exists, and its own weed() runs only on that first build.
        keepTidy(heaven);

        // Kai follows, unless he is the boss or sitting.
        NorviNorEntity kai = CastControl.kaiNear(player.m_284548_(), player.m_20182_());
        if (kai != null && kai.m_9236_() != heaven && !kai.isBoss() && !kai.isSitting()) {
            CastControl.fetch(kai, heaven, THRONE.m_175288_(-57), 0.0);
        }

        // A missing Heaven level returns earlier, before sceneRunning is set and before anything
        // is built or scheduled.
        player.changeDimension(heaven, new Arrival());

        // All four tasks are scheduled at once, so each delay counts from the arrival and the call
        // order does not matter. give runs 20 ticks before the advice reaches its spoken moment.
        DelayedTasks.schedule(heaven.m_7654_(), HE_STANDS, () -> stand(heaven, player));
        DelayedTasks.schedule(heaven.m_7654_(), HE_GIVES, () -> give(heaven, player));
        DelayedTasks.schedule(heaven.m_7654_(), HE_ADVISES, () -> advise(heaven, player));
        DelayedTasks.schedule(heaven.m_7654_(), HE_ENDS, () -> finish(heaven, player));
    }

    /**
     * Builds the throne room, once per world.
     */
    public static void buildThroneRoom(ServerLevel level) {
        WorldProgression progression = WorldProgression.get(level);
        if (!progression.markHeavenBuilt()) {
            return;
        }

        // The order matters here. throne() clears above its disc after boardwalk() has placed
        // rails and the light at z = 2 there, and settle() and weed() tidy after the trees from
        // banks().
        lake(level);
        boardwalk(level);
        throne(level);
        banks(level);
        settle(level);
        weed(level);
    }

    // ===================================================================================
    // the lake
    // ===================================================================================

    /**
     * A long lake along a wandering outline that narrows to nothing at both ends. It is shallow
     * with sand near the edges and deeper with a different floor further in; the air above it is
     * cleared.
     */
    private static void lake(ServerLevel level) {
        for (int z = -CHANNEL_LENGTH; z <= CHANNEL_LENGTH; z++) {
            double curve = Math.sin(z * 0.045) * 5.0 + Math.sin(z * 0.017) * 3.0;
            // The outline wanders with z and is then squeezed by (|z| / 70)³, so it stays near
            // full width through the middle and closes quickly at the ends. At z = 0: half = 16,
            // factor 1. At z = 35: the curve adds about 6.7, so half = 23, then 23 × 0.875 rounds
            // to 20. At z = ±70 the factor is 0, leaving one column.
            int half = (int) Math.round(CHANNEL_HALF_WIDTH + curve);
            double end = Math.pow(Math.abs(z) / (double) CHANNEL_LENGTH, 3.0);
            half = (int) Math.round(half * (1.0 - end));
            for (int x = -half; x <= half; x++) {
                int sideDepth = half - Math.abs(x);
                // Depth follows the distance from the bank: the outer three columns are 1 deep,
                // the next four are 2 deep, and everything further in is 4 deep. With half = 16, x
                // = 0 is 4 deep.
                int depth = sideDepth < 3
                    ? 1
                    : sideDepth < 7
                    ? 2
                    : 4;
                BlockPos column = THRONE.m_7918_(x, 0, z);
                // The air is laid first, from the surface up, and then the water from the surface
                // down, so the surface block ends up as water.
                for (int dy = 0; dy <= 8; dy++) {
                    level.m_7731_(column.m_175288_(WATER_Y + dy), Blocks.f_50016_.m_49966_(), 2);
                }
                for (int dy = 0; dy < depth; dy++) {
                    level.m_7731_(column.m_175288_(WATER_Y - dy), Blocks.f_49990_.m_49966_(), 2);
                }
                // The floor sits one block under the deepest water. Columns within three of the
                // edge get a different floor block than the middle.
                level.m_7731_(
                    column.m_175288_(WATER_Y - depth),
                    sideDepth < 3 ? Blocks.f_49992_.m_49966_() : Blocks.f_49994_.m_49966_(),
                    2);
            }
        }
    }

    // ===================================================================================
    // boardwalk
    // ===================================================================================

    /**
     * A raised deck three blocks wide running the lake's length, with rails on both sides,
     * pilings every five blocks down to the first solid block, and lights every twelve.
     */
    private static void boardwalk(ServerLevel level) {
        // deckDy is -58 - (-59) = 1, so the deck sits one block above the water surface.
        int deckDy = DECK_Y - THRONE.m_123342_();
        // The deck runs 6 blocks past each end of the lake, over z -76 to 76.
        for (int z = -CHANNEL_LENGTH - 6; z <= CHANNEL_LENGTH + 6; z++) {
            for (int x = -1; x <= 1; x++) {
                level.m_7731_(THRONE.m_7918_(x, deckDy, z), Blocks.f_50705_.m_49966_(), 2);
                for (int clear = 1; clear <= 4; clear++) {
                    level.m_7731_(THRONE.m_7918_(x, deckDy + clear, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
            // Rails stand only at x = -2 and x = 2, one on each side of the three-wide deck.
            for (int rail = -2; rail <= 2; rail += 4) {
                level.m_7731_(THRONE.m_7918_(rail, deckDy, z), Blocks.f_50132_.m_49966_(), 2);
                if (Math.floorMod(z, 5) == 0) {
                    // Pilings go down at most 6 blocks and stop at the first block that is neither
                    // air nor water.
                    for (int dy = 1; dy <= 6; dy++) {
                        BlockPos pier = THRONE.m_7918_(rail, deckDy - dy, z);
                        BlockState at = level.m_8055_(pier);
                        if (at.m_60795_() || at.m_60713_(Blocks.f_49990_)) {
                            level.m_7731_(pier, Blocks.f_50132_.m_49966_(), 2);
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // Starting at -70 in steps of 12, the lights fall at -70, -58 and so on up to 62, so z =
        // 70 gets none.
        for (int z = -CHANNEL_LENGTH; z <= CHANNEL_LENGTH; z += 12) {
            for (int rail = -2; rail <= 2; rail += 4) {
                level.m_7731_(THRONE.m_7918_(rail, deckDy + 1, z), Blocks.f_50681_.m_49966_(), 2);
            }
        }
    }

    // ===================================================================================
    // the throne
    // ===================================================================================

    /**
     * A round platform around the throne with a rail along its edge, and the seat in the middle.
     */
    private static void throne(ServerLevel level) {
        int platformDy = DECK_Y - THRONE.m_123342_();
        int radius = 4;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Adding 4 to r² rounds the disc out. For example, (4, 2) gives 20 and is
                // included, while (4, 3) gives 25 and is not.
                if (x * x + z * z <= radius * radius + 4) {
                    level.m_7731_(THRONE.m_7918_(x, platformDy, z), Blocks.f_50705_.m_49966_(), 2);
                    for (int clear = 1; clear <= 4; clear++) {
                        level.m_7731_(THRONE.m_7918_(x, platformDy + clear, z), Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
        // the rail leaves gaps where the boardwalk meets the platform
        for (int a = 0; a < 360; a += 10) {
            int x = (int) Math.round(Math.cos(Math.toRadians(a)) * radius);
            int z = (int) Math.round(Math.sin(Math.toRadians(a)) * radius);
            // Skipping |x| ≤ 1 leaves gaps at z = ±4, where the three-wide boardwalk passes
            // through the ring.
            if (Math.abs(x) > 1) {
                level.m_7731_(THRONE.m_7918_(x, platformDy + 1, z), Blocks.f_50132_.m_49966_(), 2);
            }
        }

        // the seat
        BlockPos seat = THRONE.m_175288_(-57);
        for (int x = -2; x <= 2; x++) {
            level.m_7731_(seat.m_7918_(x, 0, 0),
                Blocks.f_50086_.m_49966_()
                    .m_61124_(StairBlock.f_56841_, Direction.NORTH), 2);
            for (int up = 1; up <= 3; up++) {
                level.m_7731_(seat.m_7918_(x, up, 0), Blocks.f_50016_.m_49966_(), 2);
            }
        }
        // a post with a light on each side of it
        level.m_7731_(seat.m_7918_(-3, 0, -2), Blocks.f_50132_.m_49966_(), 2);
        level.m_7731_(seat.m_7918_(3, 0, -2), Blocks.f_50132_.m_49966_(), 2);
        level.m_7731_(seat.m_7918_(-3, 1, -2), Blocks.f_50681_.m_49966_(), 2);
        level.m_7731_(seat.m_7918_(3, 1, -2), Blocks.f_50681_.m_49966_(), 2);
    }

    /** Trees along both shores, starting where the water ends. */
    private static void banks(ServerLevel level) {
        RandomSource random = level.m_213780_();
        for (int z = -CHANNEL_LENGTH - 10; z <= CHANNEL_LENGTH + 10; z += 3) {
            for (int side = -1; side <= 1; side += 2) {
                int start = 0;
                // A start of 0 means water reached all the way out to distance 30, and that row
                // gets no trees.
                for (int distance = 5; distance <= CHANNEL_HALF_WIDTH + 14; distance++) {
                    if (!level.m_8055_(THRONE.m_7918_(side * distance, 0, z).m_175288_(WATER_Y)).m_60713_(Blocks.f_49990_)) {
                        start = distance;
                        break;
                    }
                }
                if (start == 0) {
                    continue;
                }
                for (int sprout = 0; sprout < 4; sprout++) {
                    // Each side tries four trees, about 3 apart (start + 0, 3, 6, 9, plus 0–2),
                    // jittered by one block in z. Positions inside |x| ≤ 4 are skipped.
                    int x = side * (start + sprout * 3 + random.m_188503_(3));
                    int zz = z + random.m_188503_(3) - 1;
                    if (Math.abs(x) <= 4) {
                        continue; // the boardwalk stays open
                    }
                    BlockPos pos = THRONE.m_7918_(x, 0, zz);
                    // Trees grow only where the surface-level block is free, and the block under
                    // them is replaced first.
                    if (level.m_8055_(pos).m_60795_()) {
                        level.m_7731_(pos.m_7495_(), Blocks.f_50440_.m_49966_(), 2);
                        // One in four trees uses the first feature. A feature missing from the
                        // registry silently places nothing.
                        level.m_9598_().m_6632_(Registries.f_256911_)
                            .flatMap(r -> r.m_6612_(random.m_188503_(4) == 0
                                ? TreeFeatures.f_195125_.m_135782_()
                                : TreeFeatures.f_195130_.m_135782_()))
                            .ifPresent(tree -> tree.m_224953_(level, level.m_7726_().m_8481_(), random, pos));
                    }
                }
            }
        }
    }

    // ===================================================================================
    // the scene in Heaven
    // ===================================================================================

    /** Kai takes his seat on the throne. */
    private static void stand(ServerLevel level, ServerPlayer player) {
        // This clears a 7×7 area around the seat, which also removes the posts and lights that
        // throne() placed at x ±3, z -2.
        if (player.m_9232_()) {
            return;
        }
        BlockPos seat = THRONE.m_175288_(-57);

        // clear the ground around the seat and rebuild the seat itself
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                level.m_7731_(seat.m_7918_(x, -1, z), Blocks.f_50705_.m_49966_(), 2);
                for (int up = 0; up <= 3; up++) {
                    level.m_7731_(seat.m_7918_(x, up, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        for (int x = -2; x <= 2; x++) {
            level.m_7731_(seat.m_7918_(x, 0, 0),
                Blocks.f_50086_.m_49966_()
                    .m_61124_(StairBlock.f_56841_, Direction.NORTH), 2);
        }

        // Use a Kai who is already here; otherwise fetch or unpocket him, and failing that spawn one.
        NorviNorEntity seated = level.m_6443_(NorviNorEntity.class,
                new AABB(seat).m_82400_(256.0), k -> k.m_6084_() && !k.isBoss()).stream()
            .findFirst().orElse(null);
        // If only a sitting Kai exists elsewhere, he is removed and seated stays null, so a fresh Kai
        // is spawned below.
        if (seated == null) {
            CastControl.Whereabouts at = CastControl.findKai(level.m_7654_(), level, Vec3.m_82512_(seat));
            if (at.entity() != null && !at.entity().isBoss()) {
                NorviNorEntity kai = at.entity();
                if (kai.isSitting()) {
                    // a sitting Kai elsewhere is removed, leaving his pack behind
                    kai.dropPack();
                    kai.m_146870_();
                } else {
                    seated = CastControl.fetch(kai, level, seat, 0.0);
                }
            } else if (at.carrier() != null) {
                seated = CastControl.unpocket(at.carrier(), level, seat);
            }
        }
        // Only a freshly made Kai is finalised and added to the level, and that happens after his
        // position and state are set, so he enters the world already seated. A fetched or
        // unpocketed Kai is already in the level.
        boolean fresh = seated == null;
        if (fresh) {
            seated = ModEntities.LA_PEACE.get().m_20615_(level);
        }
        if (seated == null) {
            return;
        }
        seated.clearOrder();
        seated.clearBuild();
        seated.m_7678_(seat.m_123341_() + 0.5, seat.m_123342_() + 1.0, seat.m_123343_() + 0.5, 0.0F, 0.0F);
        if (fresh) {
            seated.m_6518_(level, level.m_6436_(seat), MobSpawnType.EVENT, null, null);
        }
        seated.setFace(NorviNorFace.CALM);
        seated.setRedEyes(false);
        seated.setHappiness(1.0F);
        seated.setSitting(true);
        seated.m_5618_(0.0F);
        seated.m_5616_(0.0F);
        if (fresh) {
            level.m_7967_(seated);
        }
        level.m_5594_(null, THRONE, ModSounds.VOICE_NORVINOR.get(), SoundSource.HOSTILE, 0.8F, 1.0F);
    }

    /** Kai's advice, spoken by whichever Kai is near the throne. */
    private static void advise(ServerLevel level, ServerPlayer player) {
        if (player.m_9232_()) {
            return;
        }
        // This takes the first Kai found within 48 of the throne, boss or not. It may be null.
        NorviNorEntity kai = level.m_45976_(NorviNorEntity.class, new AABB(THRONE).m_82400_(48.0))
            .stream().findFirst().orElse(null);
        TheAdvice.play(level, player, kai);
    }

    public static boolean sceneRunning() {
        return sceneRunning;
    }

    /** A server stopping mid-scene ends the scene with it. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        sceneRunning = false;
    }

    /**
     * The Eye of Lapis is given to everyone present, with a sound and a line of advice.
     */
    private static void give(ServerLevel world, ServerPlayer player) {
        if (player.m_9232_()) {
            return;
        }
        // The gift range is 64, narrower than the 256 used for the congratulations. Each witness
        // gets a stack of 64.
        for (ServerPlayer who : witnesses(world, player, 64.0)) {
            Gifts.give(who, new ItemStack(ModItems.EYE_OF_LAPIS.get(), 64));
            world.m_5594_(null, who.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7F, 1.4F);
            who.m_213846_(Component.m_237115_("dialogue.norvinor.advice3")
                .m_130940_(ChatFormatting.AQUA));
        }
    }

    /** The scene ends, and the world moves on to peace, even if the player is elsewhere. */
    private static void finish(ServerLevel level, ServerPlayer player) {
        // There is no player check here, so the world still moves on to peace and clears
        // sceneRunning when the player has left.
        sceneRunning = false;
        WorldProgression.get(level).advanceTo(Stage.PEACEFUL_WORLD);
        ProgressionManager.checkTruePeace(level.m_7654_());
    }

    // ===================================================================================
    // cleanup
    // ===================================================================================

    /**
     * Clears leaves and logs from above the boardwalk, and makes the remaining leaves around it
     * persistent so they do not decay.
     */
    private static void settle(ServerLevel level) {
        int deckDy = DECK_Y - THRONE.m_123342_();
        for (int z = -CHANNEL_LENGTH - 12; z <= CHANNEL_LENGTH + 12; z++) {
            for (int x = -30; x <= 30; x++) {
                // Over the deck (|x| ≤ 4), leaves and tagged blocks are removed up to six above
                // it. Elsewhere in the band, leaves are kept and only their state is changed.
                boolean overDeck = Math.abs(x) <= 4;
                for (int dy = deckDy + 1; dy <= deckDy + 6; dy++) {
                    BlockPos pos = THRONE.m_7918_(x, dy, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    if (state.m_60734_() instanceof LeavesBlock) {
                        if (overDeck) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                        } else {
                            level.m_7731_(pos, state.m_61124_(LeavesBlock.f_54419_, true), 2);
                        }
                    } else if (overDeck && state.m_204336_(BlockTags.f_13106_)) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    /**
     * Removes plants that stand in water or on nothing solid, putting water back where the
     * block below is water.
     */
    private static void weed(ServerLevel level) {
        int flags = 34;
        for (int x = -26; x <= 26; x++) {
            for (int z = -78; z <= 78; z++) {
                for (int dy = 0; dy <= 3; dy++) {
                    BlockPos pos = THRONE.m_7918_(x, dy, z).m_175288_(WATER_Y + dy);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_() || !(state.m_60734_() instanceof BushBlock)) {
                        continue;
                    }
                    boolean wet = !state.m_60819_().m_76178_() || level.m_8055_(pos).m_60713_(Blocks.f_49990_);
                    boolean unrooted = !level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_());
                    if (wet || unrooted) {
                        level.m_7731_(pos,
                            level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_49990_)
                                ? Blocks.f_49990_.m_49966_()
                                : Blocks.f_50016_.m_49966_(),
                            flags);
                    }
                }
            }
        }
    }

    /** Removes dropped items around the throne room. */
    private static void tidy(ServerLevel level) {
        // The box reaches 90 along z, covering the boardwalk out to ±76 and the trees beyond it.
        AABB area = new AABB(THRONE).m_82377_(36.0, 24.0, 90.0);
        for (ItemEntity item : level.m_45976_(ItemEntity.class, area)) {
            item.m_146870_();
        }
    }

    /** Tidies now and several more times over the course of the scene. */
    private static void keepTidy(ServerLevel level) {
        // Tidying runs at fixed delays from the arrival, up to 3000 ticks.
        for (int delay : new int[]{0, 40, 200, 600, 1200, 1800, 2400, 3000}) {
            DelayedTasks.schedule(level.m_7654_(), delay, () -> tidy(level));
        }
    }

    /** Places the arriving player on the boardwalk south of the throne, facing it. */
    private record Arrival() implements ITeleporter {
        @Override
        public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
                Function<Boolean, Entity> repositionEntity) {
            Entity moved = repositionEntity.apply(false);
            // This is the same spot as getPortalInfo, on the deck 22 blocks south of the throne at
            // feet height -57. Keep the two in step.
            moved.m_6021_(THRONE.m_123341_() + 0.5, -57.0, THRONE.m_123343_() + 22.5);
            moved.m_20256_(Vec3.f_82478_);
            moved.f_19789_ = 0.0F;
            return moved;
        }

        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld,
                Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            // Yaw 180 faces north, toward the throne at z = 0.
            return new PortalInfo(new Vec3(THRONE.m_123341_() + 0.5, -57.0, THRONE.m_123343_() + 22.5),
                Vec3.f_82478_, 180.0F, 0.0F);
        }
    }
}
