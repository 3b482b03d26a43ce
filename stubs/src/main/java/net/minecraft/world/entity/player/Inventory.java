// Plain stand-in for Minecraft's Inventory, written from the mod's calls; not the real class.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), four armour slots and the off hand. */
public class Inventory implements Container {

    public final List<ItemStack> f_35974_ = slots(36);
    public final List<ItemStack> f_35975_ = slots(4);
    public final List<ItemStack> f_35976_ = slots(1);
    /** The same lists under their readable names. */
    public final List<ItemStack> items = f_35974_;
    public final List<ItemStack> armor = f_35975_;
    public final List<ItemStack> offhand = f_35976_;
    public int f_35977_;
    public final Player f_35978_;
    private int changes;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static List<ItemStack> slots(int n) {
        List<ItemStack> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) l.add(ItemStack.f_41583_);
        return l;
    }

    private List<ItemStack> listFor(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    @Override
    public int m_6643_() { return 41; }

    public int getContainerSize() { return m_6643_(); }

    @Override
    public boolean m_7983_() {
        for (int i = 0; i < 41; i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= 41) return ItemStack.f_41583_;
        return listFor(slot).get(indexIn(slot));
    }

    public ItemStack getItem(int slot) { return m_8020_(slot); }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= 41) return;
        listFor(slot).set(indexIn(slot), stack);
        m_6596_();
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = split(s, count);
        if (s.m_41619_()) listFor(slot).set(indexIn(slot), ItemStack.f_41583_);
        m_6596_();
        return taken;
    }

    public ItemStack removeItem(int slot, int count) { return m_7407_(slot, count); }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        if (slot >= 0 && slot < 41) listFor(slot).set(indexIn(slot), ItemStack.f_41583_);
        return s;
    }

    @Override
    public void m_6596_() { changes++; }


    /**
     * Moves the stack into the main slots: first onto matching stacks, then into empty slots.
     * What fits leaves the given stack (it may end up empty). True when anything moved.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Minecraft's add first tries the selected hotbar slot and the off hand before other
        // partial stacks, and gives a damaged item only an empty slot; this stub scans only main
        // slots 0 to 35 in order, first the partial stacks and then the empty ones.
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && sameItem(s, stack) && s.m_41613_() < s.getMaxStackSize()) {
                int move = Math.min(stack.m_41613_(), s.getMaxStackSize() - s.m_41613_());
                s.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int move = Math.min(stack.m_41613_(), stack.getMaxStackSize());
                f_35974_.set(i, split(stack, move));
            }
        }
        if (stack.m_41613_() != before) m_6596_();
        return stack.m_41613_() != before;
    }

    private static ItemStack split(ItemStack from, int count) {
        int n = Math.min(count, from.m_41613_());
        ItemStack part = from.m_41777_();
        part.m_41764_(n);
        from.m_41774_(n);
        return part;
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        if (a.m_41720_() != b.m_41720_()) return false;
        if (!a.m_41782_() && !b.m_41782_()) return true;
        return a.m_41782_() && b.m_41782_() && a.m_41783_().equals(b.m_41783_());
    }

}
