// Plain stand-in for Forge's PacketDistributor, written from the mod's calls; not the real class.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Picks which players a server-to-client message reaches. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(
            NetworkDirection.PLAY_TO_CLIENT, player -> () -> List.of(player.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(
            NetworkDirection.PLAY_TO_CLIENT, none -> PacketDistributor::allPlayers);

    private final NetworkDirection direction;
    private final Function<Supplier<T>, Supplier<List<ServerPlayer>>> targets;

    private PacketDistributor(NetworkDirection direction, Function<Supplier<T>, Supplier<List<ServerPlayer>>> targets) {
        this.direction = direction;
        this.targets = targets;
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.m_6846_().m_11314_());
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(direction, targets.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(direction, targets.apply(() -> null));
    }

    /**
     * Forge's PacketTarget holds a function that sends the packet, but this stub's holds the list
     * of receiving players, which SimpleChannel.send reads anew each time it calls players().
     */
    public static class PacketTarget {
        private final NetworkDirection direction;
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(NetworkDirection direction, Supplier<List<ServerPlayer>> players) {
            this.direction = direction;
            this.players = players;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
