// Plain stand-in for Minecraft's Level, written from the mod's calls; not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: block states kept chunk by chunk over a flat ground (bedrock, stone, dirt, grass up to
 * y 63, air above), the entities in it, its time, weather, random and dimension key.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    public static final ResourceKey<Level> f_46430_ = key("the_end");

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int SURFACE_Y = 63;

    private static final RegistryAccess REGISTRIES = new RegistryAccess();

    static {
        TreeFeatures.bootstrap(REGISTRIES.registryOrCreate(Registries.f_256911_));
    }

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final ChunkGenerator generator;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    protected final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private int updateDepth;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this(dimension, clientSide, seed, null);
    }

    /** A level whose ground is the given flat layers from the bottom up (null: the default ground). */
    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed, List<BlockState> flatLayers) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
        // Minecraft generates terrain from the dimension's settings; here every column of a
        // dimension is the same stack of layers.
        this.generator = new ChunkGenerator(MIN_Y, flatLayers == null ? ground(dimension) : flat(flatLayers));
    }

    private static BlockState[] flat(List<BlockState> layers) {
        BlockState[] ground = new BlockState[MAX_Y - MIN_Y];
        for (int i = 0; i < ground.length; i++) {
            ground[i] = i < layers.size() ? layers.get(i) : Blocks.f_50016_.m_49966_();
        }
        return ground;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", name));
    }

    /** The flat ground of a dimension, one state per height. The End is an island of end stone. */
    private static BlockState[] ground(ResourceKey<Level> dimension) {
        BlockState[] layers = new BlockState[MAX_Y - MIN_Y];
        boolean end = dimension.m_135782_().m_135815_().equals("the_end");
        for (int y = MIN_Y; y < MAX_Y; y++) {
            Block block;
            if (end) {
                block = y <= 48 && y > 0 ? Blocks.f_50259_ : Blocks.f_50016_;
            } else if (y == MIN_Y) {
                block = Blocks.f_50752_;
            } else if (y < SURFACE_Y - 3) {
                block = Blocks.f_50069_;
            } else if (y < SURFACE_Y) {
                block = Blocks.DIRT;
            } else if (y == SURFACE_Y) {
                block = Blocks.f_50440_;
            } else {
                block = Blocks.f_50016_;
            }
            layers[y - MIN_Y] = block.m_49966_();
        }
        return layers;
    }

    // ---------------------------------------------------------------- identity, time, weather

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    /** Night in a dimension with a sky cycle (not the Nether or the End). */
    public boolean m_46462_() {
        // Minecraft's night comes from sky darkening, which rain and thunder deepen; here only day
        // time counts, night being ticks 13000 to 22999 of each 24000.
        if (dimension == f_46429_ || dimension == f_46430_) {
            return false;
        }
        long t = dayTime % 24000L;
        return t >= 13000L && t < 23000L;
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46470_() {
        return thundering;
    }

    /** The registries of the game (shared by every level), e.g. the configured features. */
    public RegistryAccess m_9598_() {
        return REGISTRIES;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        // Minecraft's difficulty follows the world setting, time played and local chunk time; this
        // stub always reports normal.
        return new DifficultyInstance(Difficulty.NORMAL);
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return m_6436_(pos);
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return Biome.at(this, pos);
    }

    // ---------------------------------------------------------------- blocks

    public int m_141937_() {
        return MIN_Y;
    }

    public int m_151558_() {
        return MAX_Y;
    }

    public boolean m_151570_(BlockPos pos) {
        // Every dimension here spans y -64 to 319; in Minecraft the Nether and the End span 0 to
        // 255.
        return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y;
    }

    public boolean m_46749_(BlockPos pos) {
        return !m_151570_(pos);
    }

    public boolean m_46805_(BlockPos pos) {
        return !m_151570_(pos);
    }

    public ChunkGenerator generator() {
        return generator;
    }

    /** The chunk at chunk coordinates, made from the flat ground the first time it is reached. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
        LevelChunk chunk = chunks.get(key);
        if (chunk != null) {
            return chunk;
        }
        // Instead of Minecraft's loading and generation, a missing chunk is built here from the
        // flat layers, filling a section's rows only where they differ from its bottom row.
        LevelChunkSection[] sections = new LevelChunkSection[(MAX_Y - MIN_Y) / 16];
        for (int i = 0; i < sections.length; i++) {
            int base = MIN_Y + i * 16;
            LevelChunkSection section = new LevelChunkSection(generator.stateAt(base));
            for (int dy = 1; dy < 16; dy++) {
                BlockState layer = generator.stateAt(base + dy);
                if (layer != generator.stateAt(base)) {
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            section.m_62991_(x, dy, z, layer, false);
                        }
                    }
                }
            }
            sections[i] = section;
        }
        LevelChunk made = new LevelChunk(this, chunkX, chunkZ, sections);
        LevelChunk had = chunks.putIfAbsent(key, made);
        if (had != null) {
            return had;
        }
        onNewChunk(made);
        return made;
    }

    /** Called once for each chunk made; the server level tells Forge about it. */
    protected void onNewChunk(LevelChunk chunk) {
    }

    private LevelChunkSection section(BlockPos pos) {
        LevelChunk chunk = getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk.m_7103_()[(pos.m_123342_() - MIN_Y) >> 4];
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return section(pos).m_62982_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * Sets a block state. With flag 1 the six neighbours are told (their shape update may change
     * or remove them).
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) {
            return false;
        }
        BlockPos at = pos.m_7949_();
        LevelChunk chunk = getChunk(at.m_123341_() >> 4, at.m_123343_() >> 4);
        BlockState old = chunk.m_7103_()[(at.m_123342_() - MIN_Y) >> 4]
                .m_62991_(at.m_123341_(), at.m_123342_(), at.m_123343_(), state, false);
        if (old == state) {
            return false;
        }
        chunk.m_8092_(true);
        // Minecraft runs shape updates unless flag 16 is set; here they run only with flag 1, at
        // most 256 deep, and onPlace, onRemove, block entities and light are skipped.
        if ((flags & 1) != 0 && updateDepth < 256) {
            updateDepth++;
            try {
                for (Direction dir : Direction.values()) {
                    BlockPos next = at.m_121945_(dir);
                    BlockState there = m_8055_(next);
                    BlockState updated = there.m_60734_().m_7417_(there, dir.m_122424_(), state, this, next, at);
                    if (updated != there) {
                        m_7731_(next, updated, flags);
                    }
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** Takes a block away, leaving air (or the fluid it held). */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // Whatever fluid the state holds, this always writes air and ignores isMoving; Minecraft
        // writes the block of the fluid there.
        BlockState state = m_8055_(pos);
        BlockState left = state.m_60819_().m_76178_() ? Blocks.f_50016_.m_49966_() : state;
        return m_7731_(pos, left == state ? Blocks.f_50016_.m_49966_() : left, 3);
    }

    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored and no break effect plays here; Minecraft drops the loot when asked
        // and leaves the fluid's block.
        if (m_8055_(pos).m_60795_()) {
            return false;
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public void m_46717_(BlockPos pos, Block block) {
        // Comparators are not simulated, so nobody listens for the signal change.
    }

    /** The height above the top block that counts for this heightmap, at a column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (type.counts(m_8055_(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_());
    }

    public int m_46803_(BlockPos pos) {
        // Minecraft spreads light over many blocks; here open sky gives 15 by day, 4 by night, and
        // block light reaches one step, so a torch two blocks off adds nothing.
        int light = m_45527_(pos) ? (m_46462_() ? 4 : 15) : 0;
        for (Direction dir : Direction.values()) {
            light = Math.max(light, m_8055_(pos.m_121945_(dir)).getLightEmission() - 1);
        }
        return Math.max(light, m_8055_(pos).getLightEmission());
    }

    public BlockPos m_220360_() {
        return new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
    }

    /**
     * Blows up: hurts the entities within twice the radius, more the nearer they are; with block
     * interaction, breaks the breakable blocks within the radius.
     */
    public void m_254877_(Entity source, DamageSource damage, ExplosionDamageCalculator calculator,
                          double x, double y, double z, float radius, boolean fire,
                          ExplosionInteraction interaction) {
        if (f_46443_) {
            return;
        }
        double reach = radius * 2.0;
        DamageSource hit = damage != null ? damage : new DamageSource(net.minecraft.world.damagesource.DamageTypes.EXPLOSION, source, null);
        for (Entity e : m_45933_(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            // Minecraft also scales by how much of the entity the blast reaches; here exposure is
            // always full: radius 4, distance 4 gives impact 0.5 and damage 0.375 × 56 + 1 = 22.
            double impact = 1.0 - Math.sqrt(e.m_20275_(x, y, z)) / reach;
            if (impact > 0) e.m_6469_(hit, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
        if (interaction == ExplosionInteraction.NONE) {
            return;
        }
        int r = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.m_274561_(x, y, z);
        for (BlockPos p : BlockPos.m_121940_(centre.m_7918_(-r, -r, -r), centre.m_7918_(r, r, r))) {
            if (p.m_123331_(centre) <= radius * radius) {
                BlockState state = m_8055_(p);
                // Minecraft casts rays weighed by explosion resistance, drops loot and may light
                // fire; here every block in the sphere with non-negative destroy time turns to
                // air.
                if (!state.m_60795_() && state.m_60734_().properties().destroyTime() >= 0) {
                    m_7731_(p.m_7949_(), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    // ---------------------------------------------------------------- sounds and particles

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch, boolean distanceDelay) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ---------------------------------------------------------------- entities

    /** Adds an entity unless a listener of EntityJoinLevelEvent cancels it. */
    public boolean m_7967_(Entity entity) {
        if (entity == null || entities.contains(entity)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }

    /** Takes an entity out of this level's list (removal or a change of dimension). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) {
            if (e.m_20148_().equals(id)) {
                return e;
            }
        }
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !e.m_213877_()) {
                players.add(p);
            }
        }
        return players;
    }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.m_213877_() && e.m_20191_().intersects(box) && filter.test(e)) {
                found.add(e);
            }
        }
        return found;
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return m_45976_(type, box);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e.m_6095_() == type && !e.m_213877_() && filter.test((T) e)) {
                found.add((T) e);
            }
        }
        return found;
    }

    /** The nearest player within the distance (any distance when it is negative). */
    public Player m_5788_(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (!filter.test(p)) {
                continue;
            }
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public Player m_45930_(Entity from, double distance) {
        return m_5788_(from.m_20185_(), from.m_20186_(), from.m_20189_(), distance, e -> !e.m_5833_());
    }

    public Player getNearestPlayer(Entity from, double distance) {
        return m_45930_(from, distance);
    }

    /** Advances time by one tick. */
    protected void tickTime() {
        gameTime++;
        // Minecraft advances day time only while the doDaylightCycle game rule is on; here it
        // always advances.
        dayTime++;
    }
}
