// Plain stand-in for Forge's NetworkEvent, written from the mod's calls; not the real class.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** Where handler work goes on each side; the host may set its server and client task queues. Default: run at once. */
    public static volatile Executor serverExecutor = Runnable::run;
    public static volatile Executor clientExecutor = Runnable::run;

    /** What a message handler is told: its direction, the sending player (server side) and the work queue. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a client-to-server message; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            Executor executor = direction == NetworkDirection.PLAY_TO_SERVER ? serverExecutor : clientExecutor;
            return CompletableFuture.runAsync(runnable, executor);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
