// Plain stand-in for Forge's ServerLifecycleHooks, written from the mod's calls; not the real class.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Called by the host when its server starts (the server) and stops (null). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
