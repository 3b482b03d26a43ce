// Plain stand-in for Forge's SimpleChannel, written from the mod's calls; not the real class.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Client and server share one process: a sent message is encoded into a FriendlyByteBuf, decoded
 * from those bytes on the receiving side and handed to its handler with a NetworkEvent.Context.
 * The process holds one client, which plays the server's first player.
 */
public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    private synchronized void add(Message<?> message) {
        if (byId.containsKey(message.id())) throw new IllegalStateException("Channel " + name + ": id " + message.id() + " used twice");
        if (byType.containsKey(message.type())) throw new IllegalStateException("Channel " + name + ": " + message.type() + " registered twice");
        byId.put(message.id(), message);
        byType.put(message.type(), message);
    }

    /** The player the one client in this process plays: the host, the server's first player. */
    private static ServerPlayer localPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        return players.isEmpty() ? null : players.get(0);
    }

    /** Client to server, sent by the client's own player. */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, localPlayer());
    }

    /** Server to client: the message reaches the client when the target includes the client's player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer local = localPlayer();
        if (local != null && target.players().contains(local)) {
            deliver(message, target.getDirection(), null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m;
        synchronized (this) {
            m = (Message<M>) byType.get(message.getClass());
        }
        if (m == null) throw new IllegalArgumentException("Channel " + name + ": unregistered message " + message.getClass().getName());
        if (m.direction() != null && m.direction() != direction) {
            throw new IllegalStateException("Channel " + name + ": " + message.getClass().getSimpleName() + " is for " + m.direction());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(m.id());
        m.encoder().accept(message, buf);

        Message<M> received;
        synchronized (this) {
            received = (Message<M>) byId.get(buf.m_130242_());
        }
        M decoded = received.decoder().apply(buf);
        // A dedicated server has no client in the process to run server-to-client handlers.
        if (direction == NetworkDirection.PLAY_TO_CLIENT && !FMLEnvironment.dist.isClient()) return;
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        received.handler().accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs through the context's work queue, and the message counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || handler == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a handler");
            }
            channel.add(new Message<>(id, type, direction, encoder, decoder, handler));
        }
    }
}
