package com.norvinor.mod.event;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.FakeNorviNorEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide control of Kai, Speed and Kai's imitations: finding, fetching and
 * un-pocketing them, and removing duplicates.
 */
public final class CastControl {

    private CastControl() {}

    /** Ticks between the server-wide checks. */
    private static final int INTERVAL = 20;

    /** Search radius around a position, and the distance within which a Kai makes
     *  imitations vanish. */
    public static final double SEPARATION = 160;

    /** The live Kai nearest {@code near} within {@link #SEPARATION} in this level. */
    @Nullable
    public static NorviNorEntity kaiNear(ServerLevel level, Vec3 near) {
        NorviNorEntity best = null;
        // Starting at SEPARATION² (25600) turns the cube search into a sphere: a Kai in a box
        // corner, more than 160 away, never wins.
        double bestDistance = SEPARATION * SEPARATION;
        for (NorviNorEntity kai : level.getEntitiesOfClass(NorviNorEntity.class,
                new AABB(near, near).inflate(SEPARATION), LivingEntity::isAlive)) {
            double distance = kai.distanceToSqr(near);
            if (distance < bestDistance) {
                best = kai;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Where Kai is right now. Levels are searched with {@code preferred} first; in the first
     * level holding a live Kai the one nearest {@code near} wins. Only if none is found is a
     * player carrying him reported.
     */
    public static Whereabouts findKai(MinecraftServer server, @Nullable ServerLevel preferred, @Nullable Vec3 near) {
        List<ServerLevel> levels = new ArrayList<>();
        if (preferred != null) levels.add(preferred);
        for (ServerLevel level : server.getAllLevels()) {
            // The preferred level is skipped here so it is searched only once.
            if (level != preferred) levels.add(level);
        }

        for (ServerLevel level : levels) {
            // loaded-chunk index only
            NorviNorEntity best = null;
            // When near is null every distance is 0, and the best == null test makes the first Kai
            // found win.
            double bestDistance = Double.MAX_VALUE;
            for (NorviNorEntity kai : level.getEntities(ModEntities.LA_PEACE.get(), LivingEntity::isAlive)) {
                double distance = near == null ? 0 : kai.distanceToSqr(near);
                if (best == null || distance < bestDistance) {
                    best = kai;
                    bestDistance = distance;
                }
            }
            // The first level holding a Kai ends the search, even if a later level has one nearer
            // to near.
            if (best != null) return new Whereabouts(best, null);
        }

        // A carrier is reported only when no loaded level holds a live Kai. The first carrying
        // player in list order wins.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (carries(player)) return new Whereabouts(null, player);
        }
        return new Whereabouts(null, null);
    }

    /** Whether the player carries a pocketed Kai in the main inventory or the offhand. */
    public static boolean carries(ServerPlayer player) {
        Item carry = ModItems.CARRIED_LA_PEACE.get();
        // Only the main items and the offhand are checked here, not armor slots.
        for (ItemStack carried : player.getInventory().items) {
            if (carried.is(carry)) return true;
        }
        for (ItemStack carried : player.getInventory().offhand) {
            if (carried.is(carry)) return true;
        }
        return false;
    }

    /**
     * Bring {@code kai} to {@code at}. Within {@code retargetRadius} in the same level he is
     * ordered to walk there; further away he is moved there directly; in another level he
     * changes dimension to it.
     */
    public static NorviNorEntity fetch(NorviNorEntity kai, ServerLevel level, BlockPos at, double retargetRadius) {
        kai.clearSighting();

        if (kai.level() == level) {
            // Squared distances are compared, so a radius of 8 means 64.
            if (kai.distanceToSqr(Vec3.atCenterOf(at)) <= retargetRadius * retargetRadius) {
                // Close enough to walk, if he currently takes orders.
                if (kai.canTakeOrders()) {
                    kai.orderGo(at, false);
                }
            } else {
                // Too far to walk: drop the current order and move him straight there.
                kai.clearOrder();
                kai.getNavigation().stop();
                // The +0.5 centers him on the block in X and Z. Y stays at the block's bottom, yaw
                // is kept and pitch is reset to 0.
                kai.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, kai.getYRot(), 0);
            }
            return kai;
        }

        // Different level: forget the order, then change dimension.
        kai.clearOrder();
        // Changing dimension can yield a new entity. Callers must use the return value; the old
        // instance is kept only when nothing of the right type comes back.
        Entity moved = kai.changeDimension(level, new Arrive(at));
        if (moved instanceof NorviNorEntity there) return there;
        return kai;
    }

    /**
     * Un-pocket a carried Kai: take one carried item from the player's inventory and spawn
     * the living Kai at {@code at}, restoring his stored happiness.
     *
     * @return the spawned Kai, or {@code null} if the player carried none or he could not be created.
     */
    @Nullable
    public static NorviNorEntity unpocket(ServerPlayer carrier, ServerLevel level, BlockPos at) {
        Item carry = ModItems.CARRIED_LA_PEACE.get();
        ItemStack taken = ItemStack.EMPTY;
        Inventory inventory = carrier.getInventory();
        // This loop walks every container slot, so it can take from slots that carries() does not
        // look at. Only one item is removed, from the first matching slot.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(carry)) {
                taken = inventory.removeItem(i, 1);
                break;
            }
        }
        // Nothing was removed, so there is nothing to spawn.
        if (taken.isEmpty()) return null;

        NorviNorEntity returned = ModEntities.LA_PEACE.get().create(level);
        if (returned == null) return null;
        returned.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        returned.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null, null);

        // Restore the happiness stored on the item.
        if (taken.hasTag() && taken.getTag().contains("Happiness")) {
            returned.setHappiness(taken.getTag().getFloat("Happiness"));
        }

        // He joins the level only after position and happiness are set.
        level.addFreshEntity(returned);
        carrier.displayClientMessage(Component.translatable("message.norvinor.left_pocket")
                .withStyle(ChatFormatting.BLUE), true);
        return returned;
    }

    /**
     * The live Speed nearest {@code near}, searching {@code preferred} first and then every
     * other level; the first level holding one wins.
     */
    @Nullable
    public static SpeedEntity findSpeed(MinecraftServer server, @Nullable ServerLevel preferred, @Nullable Vec3 near) {
        List<ServerLevel> levels = new ArrayList<>();
        if (preferred != null) levels.add(preferred);
        for (ServerLevel level : server.getAllLevels()) {
            if (level != preferred) levels.add(level);
        }
        for (ServerLevel level : levels) {
            SpeedEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            for (SpeedEntity speed : level.getEntities(ModEntities.SPEED.get(), LivingEntity::isAlive)) { // loaded-chunk index only
                double distance = near == null ? 0 : speed.distanceToSqr(near);
                if (best == null || distance < bestDistance) {
                    best = speed;
                    bestDistance = distance;
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    /**
     * Bring Speed to {@code at}: within {@code radius} in the same level he walks there,
     * further away he is moved there directly, and in another level he changes dimension.
     */
    public static SpeedEntity fetchSpeed(SpeedEntity speed, ServerLevel level, BlockPos at, double radius) {
        if (speed.level() == level) {
            if (speed.distanceToSqr(Vec3.atCenterOf(at)) <= radius * radius) {
                // Close enough to walk there.
                speed.getNavigation().moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 1.25D);
            } else {
                speed.getNavigation().stop();
                speed.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, speed.getYRot(), 0);
            }
            return speed;
        }
        Entity moved = speed.changeDimension(level, new Arrive(at));
        return moved instanceof SpeedEntity there ? there : speed;
    }

    /**
     * Every {@link #INTERVAL} ticks: keep only one Kai and one Speed across all levels
     * (bosses are always kept), and make any imitation near a live Kai vanish.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so the check happens once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // This runs every 20th server tick, once a second at 20 ticks per second.
        if (server == null || server.getTickCount() % INTERVAL != 0) return;

        List<NorviNorEntity> kais = new ArrayList<>();
        List<SpeedEntity> speeds = new ArrayList<>();
        List<FakeNorviNorEntity> imitations = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof NorviNorEntity kai && kai.isAlive()) {
                    kais.add(kai);
                } else if (entity instanceof SpeedEntity speed && speed.isAlive()) {
                    speeds.add(speed);
                } else if (entity instanceof FakeNorviNorEntity fake && fake.isAlive()) {
                    imitations.add(fake);
                }
            }
        }

        // Both calls pass true, so any second non-boss Kai or Speed anywhere is removed.
        cull(kais, true);
        cull(speeds, true);

        // An imitation vanishes once a live Kai in its level is within SEPARATION.
        for (FakeNorviNorEntity fake : imitations) {
            for (NorviNorEntity kai : kais) {
                // isAlive is checked again because cull may have discarded this Kai a moment ago.
                // Distances only count within the same level.
                if (kai.isAlive() && kai.level() == fake.level() && kai.distanceToSqr(fake) < SEPARATION * SEPARATION) {
                    fake.vanish();
                    break;
                }
            }
        }
    }

    /** Make every imitation within {@link #SEPARATION} of {@code beside} vanish. */
    public static void dispelImitations(ServerLevel level, Vec3 beside) {
        for (FakeNorviNorEntity fake : level.getEntitiesOfClass(FakeNorviNorEntity.class,
                new AABB(beside, beside).inflate(SEPARATION), LivingEntity::isAlive)) {
            fake.vanish();
        }
    }

    /**
     * Keep the best-ranked member of the stack and every boss; discard the others. With
     * {@code anywhere} every further non-boss goes, otherwise only those within
     * {@link #SEPARATION} of one already kept.
     */
    private static <T extends Entity> void cull(List<T> stack, boolean anywhere) {
        // With fewer than two there is nothing to remove.
        if (stack.size() < 2) return;

        // Distances are computed once, so the comparator does not query players on every
        // comparison.
        Map<T, Double> proximity = new HashMap<>(); // Distance to each one's nearest player.
        for (T member : stack) {
            // A distance of -1 means no limit. Having no player at all gives MAX_VALUE, which
            // sorts last within its rank.
            Player near = member.level().getNearestPlayer(member, -1);
            proximity.put(member, near == null ? Double.MAX_VALUE : near.distanceToSqr(member));
        }
        List<T> byPriority = new ArrayList<>(stack);
        byPriority.sort(
                Comparator.<Entity, Integer>comparing(e ->
                        // Bosses first, then a sitting Kai, then the rest; ties go to whoever
                        // is nearest a player.
                        e instanceof NorviNorEntity boss && boss.isBoss() ? 0
                        : e instanceof NorviNorEntity sitter && sitter.isSitting() ? 1 : 2)
                        .thenComparingDouble(e -> proximity.get(e))
                        // Then the longest-lived.
                        .thenComparingInt(e -> -e.tickCount));

        // Bosses sort first and always go into kept. So with anywhere set, one boss means every
        // non-boss is discarded.
        List<T> kept = new ArrayList<>();
        for (T member : byPriority) {
            if (member instanceof NorviNorEntity boss && boss.isBoss()) {
                kept.add(member);
            } else if (anywhere ? !kept.isEmpty()
                    : kept.stream().anyMatch(other -> other.distanceToSqr(member) < SEPARATION * SEPARATION)) {
                // Anything that is not a NorviNorEntity is logged as "Speed".
                NorviNorMod.LOG.info("Removed a second {} at {}.",
                        member instanceof NorviNorEntity ? "Kai" : "Speed",
                        member.blockPosition().toShortString());
                // The pack is dropped while he is still in the level, before discard removes him.
                if (member instanceof NorviNorEntity kai) kai.dropPack();
                member.discard();
            } else {
                kept.add(member);
            }
        }
    }

    /** Where Kai is, or which player carries him. */
    public record Whereabouts(@Nullable NorviNorEntity entity, @Nullable ServerPlayer carrier) {
        public boolean exists() {
            return entity != null || carrier != null;
        }
    }

    /** Places an entity changing dimension at the center of {@code spot}. */
    private record Arrive(BlockPos spot) implements ITeleporter {
        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destination, Function<ServerLevel, PortalInfo> defaultPortal) {
            // He arrives with zero motion and pitch 0, keeping his current yaw.
            return new PortalInfo(
                    Vec3.atCenterOf(spot), Vec3.ZERO, entity.getYRot(), 0);
        }

        @Override
        public Entity placeEntity(Entity entity, ServerLevel current, ServerLevel destination, float yaw, Function<Boolean, Entity> repositionEntity) {
            // Passing false asks that no portal be built at the destination.
            return repositionEntity.apply(false);
        }
    }
}
