// Plain stand-in start: the host's part of a single-player game (loader, integrated server, one
// hosting player, client, 20 ticks a second, console input). Not Minecraft's or Forge's launcher.
// Console: "/..." is a command, "!Label" clicks that button on the open screen, any other line is chat.
package standin.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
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
import standin.ai.AiService;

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
        server = new MinecraftServer(LEVEL_NAME, SEED);
        server.setSingleplayerOwner(PLAYER_NAME);
        ServerLifecycleHooks.setCurrentServer(server);
        client = Minecraft.m_91087_();
        NetworkEvent.serverExecutor = server::execute;
        NetworkEvent.clientExecutor = client::execute;
        commands = new Commands();
        ServerLevel overworld = server.m_129783_();
        // The creatures saved by the last stop in this game folder come back before the player joins.
        for (ServerLevel level : server.getAllLevels()) level.loadEntities();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, overworld, new GameProfile(id, PLAYER_NAME));
        player.setPermissionLevel(4);
        // The player saved by the last stop in this game folder: persistent data and inventory.
        if (Files.exists(playerFile())) player.loadData(CompoundTag.read(playerFile()));
        server.m_6846_().addPlayer(player);
        overworld.m_7967_(player);
        // The client gets the world before any packet the login handlers send, as with a real login.
        client.joinWorld(server, player);
        StringBuilder levels = new StringBuilder();
        for (ServerLevel level : server.getAllLevels()) levels.append(' ').append(level.m_46472_().m_135782_());
        System.out.println("[host] " + PLAYER_NAME + " joined " + LEVEL_NAME + ", levels:" + levels);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Loads the mod for the client and starts the world, once per JVM; later calls return the same game. */
    public static synchronized Start boot() {
        if (running == null) {
            load();
            running = new Start();
        }
        return running;
    }

    /**
     * Launches as the game does: loads the mod, shows the loading overlay, then the title screen
     * opens; picking the world in the world list starts it, and {@link #boot} returns it from then on.
     */
    public static synchronized Minecraft launch() {
        load();
        Minecraft client = Minecraft.m_91087_();
        client.offerLevel(LEVEL_NAME, () -> running = new Start());
        client.startLoading(20);
        return client;
    }

    /** Loads the mod for the client: constructs the @Mod class and runs the lifecycle. */
    private static void load() {
        try {
            ModLoader.constructMod(Class.forName(MOD_CLASS), Dist.CLIENT);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("mod class not found: " + MOD_CLASS, e);
        }
        ModLoader.runSetup();
        System.out.println("[host] mod loaded: " + MOD_CLASS + " (CLIENT), game folder " + FMLPaths.GAMEDIR.get());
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

    /** The player right-clicks an entity with the held item (EntityInteract, then the entity's own handling). */
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.entity.Entity target) {
        return player.m_36157_(target, net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** The player right-clicks a block face with the held item: RightClickBlock, then the item's use on it. */
    public net.minecraft.world.InteractionResult useOn(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        net.minecraft.world.InteractionHand hand = net.minecraft.world.InteractionHand.MAIN_HAND;
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, pos, face);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        net.minecraft.world.item.ItemStack held = player.m_21205_();
        if (held.m_41619_()) return net.minecraft.world.InteractionResult.PASS;
        return held.m_41720_().m_6225_(new net.minecraft.world.item.context.UseOnContext(player.m_9236_(), player, hand, held, pos, face));
    }

    /** The player right-clicks the air with the held item: the item's use, on the server's side. */
    public void use() {
        net.minecraft.world.item.ItemStack held = player.m_21205_();
        if (!held.m_41619_() && !player.m_36335_().isOnCooldown(held.m_41720_())) held.m_41720_().m_7203_(player.m_9236_(), player, net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** The player hits an entity with the mouse, with their attack damage and the held item's. */
    public boolean attack(net.minecraft.world.entity.Entity target) {
        return target.m_6469_(player.m_269291_().m_269333_(player),
                (float) player.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_) + player.m_21205_().m_41720_().attackDamage());
    }

    /** Ticks a dead player lies before they click Respawn. */
    private static final int RESPAWN_TICKS = 40;

    /** The player clicks Respawn on the death screen: back at the world spawn with full health. */
    private void respawn() {
        server.m_6846_().respawn(player);
        System.out.println("[host] " + PLAYER_NAME + " respawned at " + player.m_20183_().m_123341_() + ", "
                + player.m_20183_().m_123342_() + ", " + player.m_20183_().m_123343_());
    }

    /** The player walks to a spot in the level they are in (feet at x, y, z). */
    public void moveTo(double x, double y, double z) {
        player.m_6021_(x, y, z);
    }

    /** The player breaks the block at pos with the mouse (BreakEvent, then the block goes and drops). */
    public boolean breakBlock(net.minecraft.core.BlockPos pos) {
        return player.f_8941_.m_9280_(pos);
    }

    /** The player throws the whole held stack (the drop key with Ctrl); returns the item in the world. */
    public net.minecraft.world.entity.item.ItemEntity drop() {
        return player.m_36176_(player.m_150109_().m_8016_(player.m_150109_().f_35977_), false);
    }

    /**
     * The player's mouse: clicks the open screen's active button whose label starts with the text
     * (case ignored). False when no such button is showing.
     */
    public boolean click(String label) {
        return click(client, label);
    }

    /** The same on the client alone, also before a world is joined. */
    public static boolean click(Minecraft client, String label) {
        if (client.f_91080_ == null) return false;
        for (GuiEventListener w : client.f_91080_.m_6702_()) {
            if (w instanceof AbstractWidget b && b.f_93623_ && b.f_93624_ && b.m_6035_().getString()
                    .toLowerCase(Locale.ROOT).startsWith(label.strip().toLowerCase(Locale.ROOT))) {
                // A screen may lay itself out at its own scale: its width then differs from the GUI's.
                double scale = client.m_91268_().m_85445_() / (double) client.f_91080_.f_96543_;
                client.click((b.m_252754_() + b.m_5711_() / 2.0) * scale, (b.m_252907_() + b.m_93694_() / 2.0) * scale);
                return true;
            }
        }
        return false;
    }

    /** The open screen as text: its title and its active buttons, or null when none is open. */
    public String screen() {
        return screen(client);
    }

    public static String screen(Minecraft client) {
        if (client.f_91080_ == null) return null;
        StringBuilder s = new StringBuilder(client.f_91080_.m_96636_().getString());
        for (GuiEventListener w : client.f_91080_.m_6702_()) {
            if (w instanceof AbstractWidget b && b.f_93623_ && b.f_93624_) s.append(" [").append(b.m_6035_().getString()).append(']');
        }
        return s.toString();
    }

    /** Runs n game ticks on the caller's thread: server tick, a respawn when due, then client tick and frame. */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            server.tickServer();
            if (player.m_21224_() && player.f_20919_ >= RESPAWN_TICKS) respawn();
            client.tick();
            client.renderFrame(0F);
        }
    }

    /** Where the hosting player is saved: the world folder's playerdata/UUID.dat. */
    private Path playerFile() {
        return server.worldFolder().resolve("playerdata").resolve(player.m_20148_() + ".dat");
    }

    /** Stops the server as a host quitting would: stopping event, logout, save, hooks cleared. */
    public synchronized void stop() {
        if (stopped) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.saveData().write(playerFile());
        player.setDisconnected(true);
        server.m_6846_().removePlayer(player);
        server.stop();
        ServerLifecycleHooks.setCurrentServer(null);
        stopped = true;
        System.out.println("[host] server stopped");
    }

    public static void main(String[] args) throws Exception {
        AiService ai = null;
        if (Boolean.getBoolean("norvinor.aiService") || Arrays.asList(args).contains("--ai-service")) {
            ai = AiService.start(Integer.getInteger("norvinor.aiPort", 8089));
            System.out.println("[host] AI service on 127.0.0.1:" + ai.port());
        }
        Minecraft client = launch();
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
        String shown = null;
        while (true) {
            for (String line; (line = input.poll()) != null; ) {
                Start game = running;
                if (line == EOF) {
                    if (game != null) game.stop();
                    if (ai != null) ai.stop();
                    System.exit(0);
                }
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                try {
                    if (line.startsWith("!")) {
                        if (!click(client, line.substring(1))) System.out.println("[host] no such button");
                    } else if (game == null) System.out.println("[host] no world yet: !Singleplayer, then pick it");
                    else if (line.startsWith("/")) game.command(line);
                    else game.chat(line);
                } catch (RuntimeException e) {
                    e.printStackTrace(System.out);
                }
            }
            try {
                if (running != null) running.tick(1);
                else {
                    client.tick();
                    client.renderFrame(0F);
                }
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
            String now = screen(client);
            if (now != null && !now.equals(shown)) System.out.println("[screen] " + now);
            shown = now;
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
            else next = System.nanoTime();
        }
    }
}
