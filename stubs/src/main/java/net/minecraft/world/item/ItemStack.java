// Plain stand-in for Minecraft's ItemStack, written from the mod's calls; not the real class.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** An item, a count and an optional NBT tag. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public boolean isEmpty() {
        return m_41619_();
    }

    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public boolean is(Item other) {
        return m_150930_(other);
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void m_41764_(int count) {
        setCount(count);
    }

    public void m_41769_(int amount) {
        setCount(count + amount);
    }

    public void m_41774_(int amount) {
        setCount(count - amount);
    }

    public int getMaxStackSize() {
        return m_41619_() ? 64 : item.getMaxStackSize(this);
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.equals(new CompoundTag());
    }

    public boolean hasTag() {
        return m_41782_();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /**
     * Minecraft's setTag also rewrites the damage value of damageable items and lets the item
     * check the tag; this stub only stores it.
     */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    public Component m_41786_() {
        return m_41720_().m_7626_(this);
    }

    public CompoundTag save(CompoundTag out) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    /**
     * Minecraft's of catches a runtime failure while reading and returns the empty stack; here
     * such a failure propagates.
     */
    public static ItemStack of(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128441_("tag")) {
            stack.tag = in.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
