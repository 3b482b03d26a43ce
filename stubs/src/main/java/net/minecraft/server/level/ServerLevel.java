// Plain stand-in for Minecraft's ServerLevel, written from the mod's calls; not the real class.
package net.minecraft.server.level;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** A level run by the server: it ticks its entities every server tick. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    /** The level's folder: the world folder for the overworld, dimensions/NAMESPACE/PATH/ for another. */
    private final Path folder;
    /** Players that see each entity: those within TRACKING_RANGE blocks of it in this level. */
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    private static final double TRACKING_RANGE = 128.0;
    /** The natural spawner tries once per player this often, while fewer monsters than the cap are about. */
    private static final int SPAWN_INTERVAL = 200;
    private static final int MONSTER_CAP = 20;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        this(server, dimension, seed, null);
    }

    /** A level on flat ground: the layers' block states from the bottom up (null: the default ground). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, List<BlockState> flatLayers) {
        super(dimension, false, seed, flatLayers);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this);
        // The overworld's data sits in the world folder's data/, another dimension's under dimensions/NAMESPACE/PATH/.
        String ns = dimension.m_135782_().m_135827_(), path = dimension.m_135782_().m_135815_();
        this.folder = dimension.equals(Level.f_46428_) ? server.worldFolder()
                : server.worldFolder().resolve("dimensions/" + ns + "/" + path);
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public long m_7328_() {
        return seed;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) (List<?>) super.m_6907_().stream().filter(p -> p instanceof ServerPlayer).toList();
    }

    /**
     * Writes the entities in the level, players left out, to entities.dat beside its saved data:
     * each as its type's registry name, position, rotation and its own save data.
     */
    public void saveEntities() {
        ListTag list = new ListTag();
        for (Entity entity : entities) {
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (entity instanceof Player || entity.m_213877_() || type == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("id", type.toString());
            tag.m_128350_("X", (float) entity.m_20185_());
            tag.m_128350_("Y", (float) entity.m_20186_());
            tag.m_128350_("Z", (float) entity.m_20189_());
            tag.m_128350_("YRot", entity.m_146908_());
            tag.m_128350_("XRot", entity.m_146909_());
            tag.m_128365_("Data", entity.saveData());
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", list);
        root.write(folder.resolve("entities.dat"));
    }

    /** Makes the entities that saveEntities wrote again from their types and adds them to the level. */
    public void loadEntities() {
        Path file = folder.resolve("entities.dat");
        if (!Files.exists(file)) return;
        ListTag list = CompoundTag.read(file).m_128437_("Entities", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
            Entity entity = type == null ? null : type.m_20615_(this);
            if (entity == null) continue;
            entity.m_7678_(tag.m_128457_("X"), tag.m_128457_("Y"), tag.m_128457_("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
            entity.loadData(tag.m_128469_("Data"));
            m_7967_(entity);
        }
    }

    public Entity m_8791_(UUID id) {
        return getEntity(id);
    }

    @Override
    protected void onNewChunk(LevelChunk chunk) {
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
    }

    /** Sends particles to the players around; here they are counted and dropped. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return count;
    }

    /**
     * One server tick: time moves on, monsters spawn now and then at night, then every entity in
     * the level ticks and is told about the blocks it stands in; removed entities leave the list.
     */
    public void tick() {
        tickTime();
        if (m_46472_() == Level.f_46428_ && m_46462_() && gameTime % SPAWN_INTERVAL == 0) spawnMonsters();
        for (Entity entity : List.copyOf(entities)) {
            if (entity.m_213877_()) {
                continue;
            }
            entity.m_8119_();
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                touchBlocks(entity);
            }
        }
        track();
        entities.removeIf(e -> e.m_213877_() || e.m_9236_() != this);
    }

    /**
     * The natural spawner: a zombie at a free spot 24 to 40 blocks from each player, posted as
     * FinalizeSpawn (NATURAL) and added unless a handler cancels it.
     */
    private void spawnMonsters() {
        RandomSource random = m_213780_();
        for (ServerPlayer p : m_6907_()) {
            if (entities.stream().filter(e -> e instanceof Monster).count() >= MONSTER_CAP) return;
            double angle = random.m_188500_() * Math.PI * 2, distance = 24 + random.m_188500_() * 16;
            int x = (int) Math.floor(p.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(p.m_20189_() + Math.sin(angle) * distance);
            BlockPos at = new BlockPos(x, m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (!m_8055_(at).m_60795_() || !m_8055_(at.m_7494_()).m_60795_()) continue;
            Zombie zombie = EntityType.ZOMBIE.m_20615_(this);
            zombie.m_7678_(x + 0.5, at.m_123342_(), z + 0.5, random.m_188501_() * 360F, 0F);
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(zombie, this, m_6436_(at), MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(event);
            if (!event.isSpawnCancelled()) m_7967_(zombie);
        }
    }

    /** Tells each entity which players start and stop seeing it (m_6457_ / m_6452_). */
    private void track() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.m_213877_() && p.m_9236_() == this) players.add(p);
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity instanceof ServerPlayer) continue;
            boolean here = !entity.m_213877_() && entity.m_9236_() == this;
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new HashSet<>());
            for (ServerPlayer p : players) {
                if (here && p.m_20280_(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                    if (seen.add(p)) entity.m_6457_(p);
                } else if (seen.remove(p)) {
                    entity.m_6452_(p);
                }
            }
            for (ServerPlayer gone : List.copyOf(seen)) {
                if (!here || !players.contains(gone)) {
                    seen.remove(gone);
                    entity.m_6452_(gone);
                }
            }
            if (!here) seenBy.remove(entity);
        }
    }

    private void touchBlocks(Entity entity) {
        BlockPos feet = entity.m_20183_();
        int top = (int) Math.floor(entity.m_20186_() + Math.max(entity.m_20206_() - 0.01, 0.0));
        for (int y = feet.m_123342_(); y <= top; y++) {
            BlockPos pos = new BlockPos(feet.m_123341_(), y, feet.m_123343_());
            BlockState state = m_8055_(pos);
            if (!state.m_60795_()) {
                state.m_60734_().m_7892_(state, this, pos, entity);
            }
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
