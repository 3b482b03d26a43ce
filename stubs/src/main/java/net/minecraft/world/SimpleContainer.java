// Plain stand-in for Minecraft's SimpleContainer, written from the mod's calls; not the real class.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    /** Takes up to count items out of the slot and returns them. */
    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        int taken = Math.min(count, stack.m_41613_());
        ItemStack part = stack.m_41777_();
        part.setCount(taken);
        stack.m_41774_(taken);
        if (stack.m_41619_()) items.set(slot, ItemStack.f_41583_);
        m_6596_();
        return part;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        items.set(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6596_() {
    }

    /**
     * Puts a copy of the stack in: first onto stacks of the same item and tag, then into empty
     * slots. Returns what did not fit (an empty stack when all fit); the given stack is unchanged.
     */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        if (rest.m_41619_()) return ItemStack.f_41583_;
        for (ItemStack there : items) {
            if (rest.m_41619_()) break;
            if (!there.m_41619_() && sameItem(there, rest)) {
                int room = Math.min(there.getMaxStackSize(), rest.getMaxStackSize()) - there.m_41613_();
                int moved = Math.min(room, rest.m_41613_());
                if (moved > 0) {
                    there.setCount(there.m_41613_() + moved);
                    rest.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !rest.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                int moved = Math.min(rest.getMaxStackSize(), rest.m_41613_());
                ItemStack placed = rest.m_41777_();
                placed.setCount(moved);
                items.set(i, placed);
                rest.m_41774_(moved);
            }
        }
        m_6596_();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** Replaces the contents with the saved stacks, added in order. */
    public void m_7797_(ListTag list) {
        Collections.fill(items, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.of(list.m_128728_(i));
            if (!stack.m_41619_()) m_19173_(stack);
        }
    }

    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) list.add(stack.save(new CompoundTag()));
        }
        return list;
    }
}
