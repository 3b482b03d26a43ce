// Plain stand-in start: the host's part of a single-player game (loader, integrated server, one
// hosting player, client, 20 ticks a second, console input). Not Minecraft's or Forge's launcher.
package standin.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class Start {
    public static final String MOD_CLASS = "com.norvinor.mod.NorviNorMod";
    public static final String PLAYER_NAME = "Player";
    public static final String LEVEL_NAME = "world";
    public static final long SEED = 0L;
    private static final String EOF = new String("EOF");
    private static Start running;

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Commands commands;
    private final Minecraft client;
    private boolean stopped;

    private Start() {
        server = new MinecraftServer(FMLPaths.GAMEDIR.get(), LEVEL_NAME, SEED);
        server.setSingleplayerOwner(PLAYER_NAME);
        ServerLifecycleHooks.setCurrentServer(server);
        client = Minecraft.m_91087_();
        NetworkEvent.serverExecutor = server::execute;
        NetworkEvent.clientExecutor = client::execute;
        commands = new Commands();
        ServerLevel overworld = server.m_129783_();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, overworld, new GameProfile(id, PLAYER_NAME));
        player.setPermissionLevel(4);
        server.m_6846_().addPlayer(player);
        overworld.m_7967_(player);
        // The client gets the world before any packet the login handlers send, as with a real login.
        client.joinWorld(server, player);
        System.out.println("[host] " + PLAYER_NAME + " joined " + LEVEL_NAME + " (" + String.join(", ",
                java.util.stream.StreamSupport.stream(server.getAllLevels().spliterator(), false)
                        .map(l -> l.m_46472_().m_135782_().toString()).toList()) + ")");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Loads the mod for the client and starts the world, once per JVM; later calls return the same game. */
    public static synchronized Start boot() {
        if (running == null) {
            try {
                ModLoader.constructMod(Class.forName(MOD_CLASS), Dist.CLIENT);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("mod class not found: " + MOD_CLASS, e);
            }
            ModLoader.runSetup();
            System.out.println("[host] mod loaded: " + MOD_CLASS + " (CLIENT), game folder " + FMLPaths.GAMEDIR.get());
            running = new Start();
        }
        return running;
    }

    public ServerPlayer player() { return player; }

    public MinecraftServer server() { return server; }

    public Minecraft client() { return client; }

    /** Runs a command line (leading '/' optional) as the hosting player. */
    public int command(String line) {
        return commands.performPrefixedCommand(new CommandSourceStack(player, 4), line);
    }

    /** The player says a line: ServerChatEvent, then, unless cancelled, every player gets {@code <Player> text}. */
    public void chat(String text) {
        ServerChatEvent event = new ServerChatEvent(player, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        Component line = Component.m_237113_("<" + PLAYER_NAME + "> ").m_7220_(event.getMessage());
        for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_213846_(line);
    }

    /** Runs n game ticks on the caller's thread: server tick, then client tick and frame. */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            server.tickServer();
            client.tick();
            client.renderFrame(0F);
        }
    }

    /** Stops the server as a host quitting would: stopping event, logout, save, hooks cleared. */
    public synchronized void stop() {
        if (stopped) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.setDisconnected(true);
        server.m_6846_().removePlayer(player);
        server.stop();
        ServerLifecycleHooks.setCurrentServer(null);
        stopped = true;
        System.out.println("[host] server stopped");
    }

    public static void main(String[] args) throws InterruptedException {
        Start game = boot();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception e) {
                System.out.println("[host] input failed: " + e);
            }
            input.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = input.poll()) != null; ) {
                if (line == EOF) {
                    game.stop();
                    System.exit(0);
                }
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                try {
                    if (line.startsWith("/")) game.command(line);
                    else game.chat(line);
                } catch (RuntimeException e) {
                    e.printStackTrace(System.out);
                }
            }
            try {
                game.tick(1);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
            else next = System.nanoTime();
        }
    }
}
