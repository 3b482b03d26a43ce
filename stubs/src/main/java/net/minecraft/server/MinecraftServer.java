// Plain stand-in for Minecraft's MinecraftServer, written from the mod's calls; not the real class.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The game server: its levels (the overworld, the Nether, the End and every dimension declared by
 * a data/NAMESPACE/dimension/NAME.json on the classpath), its players, a task queue, a tick count.
 */
public class MinecraftServer implements Executor {
    private final long seed;
    private final WorldData worldData;
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile int tickCount;
    private volatile boolean stopped;
    private volatile String owner;

    public MinecraftServer(String levelName, long seed) {
        this.seed = seed;
        this.worldData = new WorldData(levelName);
        this.worldFolder = FMLPaths.GAMEDIR.get().resolve(levelName);
        createLevel(Level.f_46428_);
        createLevel(Level.f_46429_);
        createLevel(Level.f_46430_);
        declaredDimensions().forEach((id, layers) -> levels.computeIfAbsent(
                ResourceKey.m_135785_(Registries.f_256858_, id), k -> new ServerLevel(this, k, seed, layers)));
        eachDataFile("advancements", advancements::load);
    }

    /** Makes the level for a dimension key, unless there is one already. */
    public synchronized ServerLevel createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k, seed));
    }

    /**
     * The ids of the dimension files in the data packs on the classpath, each with the layers of
     * its flat generator ({@code generator.settings.layers}: block and height, from the bottom),
     * or null for any other generator.
     */
    private static Map<ResourceLocation, List<BlockState>> declaredDimensions() {
        Map<ResourceLocation, List<BlockState>> found = new LinkedHashMap<>();
        eachDataFile("dimension", (id, f) -> {
            if (!found.containsKey(id)) {
                try {
                    found.put(id, flatLayers(JsonParser.parseString(Files.readString(f)).getAsJsonObject()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        return found;
    }

    private static List<BlockState> flatLayers(JsonObject dimension) {
        JsonObject generator = dimension.getAsJsonObject("generator");
        if (generator == null || !"minecraft:flat".equals(generator.get("type").getAsString())) {
            return null;
        }
        List<BlockState> layers = new ArrayList<>();
        for (JsonElement layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
            JsonObject l = layer.getAsJsonObject();
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(l.get("block").getAsString()));
            for (int i = 0; i < l.get("height").getAsInt(); i++) {
                layers.add(block.m_49966_());
            }
        }
        return layers;
    }

    /** Hands each data/NAMESPACE/FOLDER/NAME.json on the classpath on, as its id and file. */
    private static void eachDataFile(String folder, BiConsumer<ResourceLocation, Path> each) {
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            for (URL url : Collections.list(roots)) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                        scan(fs.getPath("data"), folder, each);
                    }
                } else {
                    scan(Path.of(uri), folder, each);
                }
            }
        } catch (Exception e) {
            // No readable data packs: only the three vanilla dimensions, no advancements.
        }
    }

    private static void scan(Path data, String folder, BiConsumer<ResourceLocation, Path> each) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.toList()) {
                Path dims = ns.resolve(folder);
                if (!Files.isDirectory(dims)) {
                    continue;
                }
                try (Stream<Path> files = Files.list(dims)) {
                    for (Path f : files.toList()) {
                        String name = f.getFileName().toString();
                        if (name.endsWith(".json")) {
                            each.accept(new ResourceLocation(ns.getFileName().toString().replace("/", ""),
                                    name.substring(0, name.length() - 5)), f);
                        }
                    }
                }
            }
        }
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public synchronized Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    /** The world's folder: the level name under the game folder. */
    public Path worldFolder() {
        return worldFolder;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public WorldData m_129910_() {
        return worldData;
    }

    public int m_129921_() {
        return tickCount;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean m_129918_() {
        return stopped;
    }

    /** The name of the player who hosts this single-player world. */
    public void setSingleplayerOwner(String name) {
        this.owner = name;
    }

    /** Whether the profile is the host's; without a name set, the first player to join hosts. */
    public boolean m_7779_(GameProfile profile) {
        String host = owner;
        if (host == null && !playerList.getPlayers().isEmpty()) {
            host = playerList.getPlayers().get(0).m_36316_().getName();
        }
        return host != null && profile != null && host.equals(profile.getName());
    }

    /** Queues a task; the server runs it at the start of its next tick. */
    @Override
    public void execute(Runnable task) {
        if (!stopped) {
            tasks.add(task);
        }
    }

    public void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** One server tick: queued tasks, the START event, every level, the END event. */
    public void tickServer() {
        if (stopped) {
            return;
        }
        runQueuedTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Stops the server: no more ticks or queued tasks; every level's saved data and entities are written. */
    public void stop() {
        stopped = true;
        tasks.clear();
        for (ServerLevel level : getAllLevels()) {
            level.m_8895_().save();
            level.saveEntities();
        }
    }
}
