// Plain stand-in for Forge's NetworkRegistry, written from the mod's calls; not the real class.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "1";
        private Predicate<String> clientAccepted = v -> true;
        private Predicate<String> serverAccepted = v -> true;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAccepted = accepted;
            return this;
        }

        /** Client and server are one build here, so each side checks the other's (same) version now. */
        public SimpleChannel simpleChannel() {
            String v = version.get();
            if (!clientAccepted.test(v) || !serverAccepted.test(v)) {
                throw new IllegalStateException("Channel " + name + " rejects its own version " + v);
            }
            // Forge records each built channel and rejects a second channel with the same name,
            // but this stub records nothing, so building the same name twice gives two separate
            // channels and no error.
            return new SimpleChannel(name);
        }
    }
}
