// Plain stand-in for Minecraft's Entity, written from the mod's calls; not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;

public abstract class Entity {

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    /** Tick count; {@link #tickCount} mirrors it for callers that use the readable name. */
    public int f_19797_;
    public int tickCount;
    public boolean f_19794_;
    public int f_19802_;
    public boolean f_19864_;
    public boolean f_19812_;
    public boolean f_19811_;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    public float f_19789_;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean silent;
    private boolean glowing;
    @Nullable private RemovalReason removalReason;
    @Nullable private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    private int remainingFireTicks;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    /* ------------------------------------------------------------- identity */

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public RandomSource m_217043_() { return f_19796_; }

    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public void m_284127_(Level level) { this.level = level; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }


    /* ------------------------------------------------------------- name */

    public Component m_7755_() {
        return customName != null ? customName : m_6095_().m_20676_();
    }
    public Component m_5446_() { return m_7755_(); }
    @Nullable public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(@Nullable Component name) { this.customName = name; }

    /* ------------------------------------------------------------- position */

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + m_20192_(); }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public float m_20205_() { return type.f_20536_; }
    public float m_20206_() { return type.f_20537_; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public BlockPos blockPosition() { return m_20183_(); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }

    public AABB m_20191_() {
        double hw = m_20205_() / 2.0;
        return new AABB(new Vec3(x - hw, y, z - hw), new Vec3(x + hw, y + m_20206_(), z + hw));
    }

    /** Sets the position without side effects. */
    public void m_20343_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6034_(double x, double y, double z) { m_20343_(x, y, z); }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        for (Entity p : passengers) p.m_6034_(x, y + m_6048_(), z);
    }


    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_20343_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }

    public float m_146908_() { return yRot; }
    public float getYRot() { return m_146908_(); }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /**
     * Clamps pitch to -90..90; Minecraft's setter stores any finite value unclamped.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90F, Math.min(90F, xRot)); }
    public float m_6080_() { return 0F; }
    public void m_5616_(float headRot) { }
    public void m_5618_(float bodyRot) { }

    /** Unit vector the entity is looking along, from its yaw and pitch. */
    public Vec3 m_20154_() { return m_20252_(1F); }

    /**
     * Ignores the partial tick and uses the current angles, where Minecraft blends the previous
     * and current angles by it.
     */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(m_146909_());
        double yaw = Math.toRadians(-m_146908_());
        double cp = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double h = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, h)));
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90F);
        // Minecraft also wraps both angles to -180..180 and copies them into the previous-rotation
        // fields; here yaw is left unwrapped.
        m_5616_(m_146908_());
    }

    /* ------------------------------------------------------------- distance */

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double distanceToSqr(Entity other) { return m_20280_(other); }
    public double distanceToSqr(Vec3 v) { return m_20238_(v); }

    /* ------------------------------------------------------------- motion */

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { this.motion = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) { this.motion = motion.m_82520_(x, y, z); }
    public boolean m_20096_() { return onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_6094_() { return false; }
    public boolean m_6087_() { return false; }
    /**
     * Water and lava checks always give false here, unlike Minecraft, which reads the fluids the
     * entity touches.
     */
    public boolean m_20069_() { return false; }
    public boolean m_20077_() { return false; }
    public boolean m_6060_() { return remainingFireTicks > 0; }

    protected boolean isSolidAt(double x, double y, double z) {
        if (level == null) return false;
        BlockPos p = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        // Blocks without collision (portals, gates, plants) are walked into, not stood on.
        return !level.m_8055_(p).m_60812_(level, p).m_83281_();
    }

    /**
     * Moves by the given offset: blocked by solid blocks sideways (one-block steps are climbed on
     * the ground), lands on top of solid blocks when falling.
     */
    protected void moveBy(Vec3 delta) {
        double nx = x + delta.f_82479_, ny = y + delta.f_82480_, nz = z + delta.f_82481_;
        if (f_19794_) {
            m_20343_(nx, ny, nz);
            return;
        }
        boolean hitWall = false;
        if ((delta.f_82479_ != 0 || delta.f_82481_ != 0) && isSolidAt(nx, y + 0.01, nz)) {
            if (onGround && !isSolidAt(nx, y + 1.01, nz) && !isSolidAt(nx, y + 2.01, nz)) {
                ny = Math.max(ny, Math.floor(y + 0.01) + 1.0);
            } else {
                nx = x;
                nz = z;
                hitWall = true;
            }
        }
        boolean landed = false;
        if (delta.f_82480_ <= 0 && isSolidAt(nx, ny, nz)) {
            ny = Math.floor(ny) + 1.0;
            landed = true;
        } else if (delta.f_82480_ > 0 && isSolidAt(nx, ny + m_20206_(), nz)) {
            ny = y;
        }
        if (landed && !onGround && f_19789_ > 0) f_19789_ = 0;
        if (!landed && delta.f_82480_ < 0) f_19789_ -= (float) delta.f_82480_;
        this.onGround = landed;
        m_20343_(nx, ny, nz);
        if (landed || hitWall) {
            this.motion = new Vec3(hitWall ? 0 : motion.f_82479_, landed ? 0 : motion.f_82480_, hitWall ? 0 : motion.f_82481_);
        }
    }

    /** One step of plain physics: move by the motion, then gravity and drag. */
    protected void applyMotion(double gravity, float drag) {
        if (!noGravity) motion = motion.m_82520_(0, -gravity, 0);
        moveBy(motion);
        float ground = onGround ? 0.6F * drag : drag;
        motion = new Vec3(motion.f_82479_ * ground, motion.f_82480_ * 0.98, motion.f_82481_ * ground);
    }

    /* ------------------------------------------------------------- tick */

    public void m_8119_() {
        m_6075_();
        // Moves every non-living entity with fixed gravity and drag; Minecraft's Entity.tick only
        // runs the base tick and leaves movement to subclasses.
        if (!(this instanceof LivingEntity)) applyMotion(0.04, 0.98F);
    }

    public void m_6075_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        tickCount = f_19797_;
        if (f_19802_ > 0) f_19802_--;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (vehicle != null && vehicle.m_213877_()) m_8127_();
        if (vehicle != null) {
            m_6034_(vehicle.m_20185_(), vehicle.m_20186_() + vehicle.m_6048_(), vehicle.m_20189_());
            motion = Vec3.f_82478_;
        }
    }

    /** Called by the level once the entity has been added to it. */
    public void onAddedToWorld() { }

    public void onRemovedFromWorld() { }

    protected abstract void m_8097_();

    /* ------------------------------------------------------------- life */

    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removalReason != null; }
    @Nullable public RemovalReason m_146911_() { return removalReason; }

    public void m_142687_(RemovalReason reason) {
        // Ejects riders and dismounts for any reason; Minecraft dismounts only when the reason
        // destroys the entity.
        if (removalReason == null) removalReason = reason;
        m_20153_();
        if (vehicle != null) m_8127_();
        onRemovedFromWorld();
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void discard() { m_146870_(); }

    public DamageSources m_269291_() { return level.m_269111_(); }

    /**
     * Returns true for any source the entity is not immune to; Minecraft's base Entity.hurt marks
     * the entity hurt and returns false.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        return !m_6673_(source);
    }

    public boolean m_6673_(DamageSource source) {
        // Ignores the source: in Minecraft, damage tagged to bypass invulnerability and
        // creative-player damage get past the invulnerable flag.
        return m_213877_() || invulnerable;
    }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_5833_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_6072_() { return true; }
    public boolean m_20310_(int level) { return false; }

    /** The horizontal direction of the yaw: 0 faces south, 90 west, 180 north, 270 east. */
    public net.minecraft.core.Direction m_6350_() {
        int i = (int) Math.floor(m_146908_() / 90.0 + 0.5) & 3;
        return switch (i) {
            case 0 -> net.minecraft.core.Direction.SOUTH;
            case 1 -> net.minecraft.core.Direction.WEST;
            case 2 -> net.minecraft.core.Direction.NORTH;
            default -> net.minecraft.core.Direction.EAST;
        };
    }

    /** Pushed apart from an entity it overlaps. */
    public void m_7334_(Entity other) {
        // Only this entity is pushed and pushability is not checked; Minecraft's push also moves
        // the other entity the opposite way, each only when pushable and carrying no riders.
        if (f_19794_ || other.f_19794_) return;
        double dx = other.x - x, dz = other.z - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        double f = Math.min(1.0, 1.0 / d) * 0.05 / d;
        m_5997_(-dx * f, 0, -dz * f);
    }

    public void m_6457_(ServerPlayer player) { }
    public void m_6452_(ServerPlayer player) { }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0F); }

    @Nullable
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.m_32060_();
        level.m_7967_(item);
        return item;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /* ------------------------------------------------------------- riding */

    public List<Entity> m_20197_() { return passengers; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public double m_6048_() { return m_20206_() * 0.75; }

    public boolean m_20329_(Entity seat) {
        // Minecraft also refuses seats that accept no passenger or that have this entity somewhere
        // up their chain of vehicles.
        if (seat == this || seat.m_213877_()) return false;
        if (vehicle != null) m_8127_();
        vehicle = seat;
        seat.passengers.add(this);
        m_6034_(seat.m_20185_(), seat.m_20186_() + seat.m_6048_(), seat.m_20189_());
        return true;
    }

    public void m_8127_() {
        Entity v = vehicle;
        if (v == null) return;
        vehicle = null;
        v.passengers.remove(this);
        if (this instanceof LivingEntity le) {
            Vec3 out = v.m_7688_(le);
            m_6021_(out.f_82479_, out.f_82480_, out.f_82481_);
        }
    }

    public void m_20153_() {
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }

    public Vec3 m_7688_(LivingEntity passenger) {
        return new Vec3(x, y + m_20206_(), z);
    }

    /* ------------------------------------------------------------- dimensions */

    /**
     * Moves this entity to another level: the teleporter (if any) places it, else it keeps its
     * coordinates. The same object moves; it is taken out of the old level and added to the new.
     */
    @Nullable
    public Entity changeDimension(ServerLevel destination, @Nullable ITeleporter teleporter) {
        if (m_213877_() || !(level instanceof ServerLevel current)) return null;
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, destination.m_46472_()))) return null;
        m_20153_();
        m_8127_();
        Function<ServerLevel, PortalInfo> sameSpot = l -> new PortalInfo(m_20182_(), m_20184_(), yRot, xRot);
        PortalInfo info = teleporter != null ? teleporter.getPortalInfo(this, destination, sameSpot) : sameSpot.apply(destination);
        Function<Boolean, Entity> reposition = spawnPortal -> {
            // Moves this very object; Minecraft's callback makes a new entity of the type in the
            // destination, copies this one into it and then removes this one.
            current.removeEntity(this);
            this.level = destination;
            if (info != null) {
                m_7678_(info.pos.f_82479_, info.pos.f_82480_, info.pos.f_82481_, info.yRot, info.xRot);
                m_20256_(info.speed);
            }
            destination.m_7967_(this);
            return this;
        };
        Entity moved = teleporter != null
                ? teleporter.placeEntity(this, current, destination, yRot, reposition)
                : reposition.apply(false);
        if (moved != null) afterDimensionChange(current, destination);
        return moved;
    }

    /** Hook for players, who announce the change. */
    protected void afterDimensionChange(ServerLevel from, ServerLevel to) { }

    /* ------------------------------------------------------------- save */

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /** The entity as the host saves it: its persistent data and its own save data. */
    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("PersistentData", getPersistentData());
        m_7380_(tag);
        return tag;
    }

    /** Takes back what saveData wrote. */
    public void loadData(CompoundTag tag) {
        persistentData = tag.m_128469_("PersistentData");
        m_7378_(tag);
    }

    /**
     * Returns null, where Minecraft's Entity declares this method abstract.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    @Override
    public String toString() {
        // Shorter than Minecraft's, which also shows the entity id and level and prints
        // coordinates to two decimal places.
        return getClass().getSimpleName() + "[" + m_7755_().getString() + ", " + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }
}
