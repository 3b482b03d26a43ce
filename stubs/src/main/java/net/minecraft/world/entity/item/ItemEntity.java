// Plain stand-in for Minecraft's ItemEntity, written from the mod's calls; not the real class.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

/**
 * A stack lying in the world. It falls, and after its pickup delay a player touching it takes it
 * into the inventory (EntityItemPickupEvent may cancel). It despawns after five minutes.
 */
public class ItemEntity extends Entity {

    private ItemStack stack = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    @Nullable private UUID thrower;
    @Nullable private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.stack = stack;
        m_20334_(m_217043_().m_188500_() * 0.2 - 0.1, 0.2, m_217043_().m_188500_() * 0.2 - 0.1);
    }

    @Override
    protected void m_8097_() { }

    public ItemStack m_32055_() { return stack; }

    public void m_32045_(ItemStack stack) { this.stack = stack; }

    public int m_32059_() { return age; }

    public void m_32060_() { this.pickupDelay = 10; }

    public void m_32010_(int ticks) { this.pickupDelay = ticks; }

    public void m_32061_() { this.pickupDelay = 0; }

    /** Only this player may pick it up. */
    public void m_266426_(@Nullable UUID player) { this.target = player; }

    public void setThrower(@Nullable Entity thrower) { this.thrower = thrower == null ? null : thrower.m_20148_(); }

    /** The entity that threw it, if it is in a loaded level of the server. */
    @Nullable
    public Entity m_19749_() {
        if (thrower == null || !(m_9236_() instanceof ServerLevel sl)) return null;
        Entity e = sl.m_8791_(thrower);
        if (e != null) return e;
        for (ServerLevel other : sl.m_7654_().getAllLevels()) {
            e = other.m_8791_(thrower);
            if (e != null) return e;
        }
        return null;
    }

    @Override
    public void m_8119_() {
        if (stack.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        age++;
        if (m_9236_().f_46443_) return;
        if (age >= 6000) {
            m_146870_();
            return;
        }
        if (pickupDelay == 0) {
            for (Player p : m_9236_().m_45976_(Player.class, m_20191_().m_82377_(1.0, 0.5, 1.0))) {
                m_6123_(p);
                if (m_213877_()) break;
            }
        }
    }

    /** A player touches it: posts EntityItemPickupEvent, then moves what fits into the inventory. */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || m_213877_() || !player.m_6084_()) return;
        if (target != null && !target.equals(player.m_20148_())) return;
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) return;
        player.m_150109_().m_36054_(stack);
        if (stack.m_41619_()) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128365_("Item", stack.save(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        stack = ItemStack.of(tag.m_128469_("Item"));
    }

    @Override
    public String toString() {
        return "ItemEntity[" + stack + ", " + String.format("%.1f, %.1f, %.1f", m_20185_(), m_20186_(), m_20189_()) + "]";
    }
}
