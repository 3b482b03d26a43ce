// Plain stand-in for Minecraft's Item, written from the mod's calls; not the real class.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean fireResistant;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.fireResistant = properties.fireResistant;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_();
    }

    /** The name shown for a stack of this item. */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(getDescriptionId());
    }

    /** Whether the stack glints. */
    public boolean m_5812_(ItemStack stack) {
        // Minecraft glints enchanted stacks by default; this stub never glints.
        return false;
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** What the item adds to the holder's attack damage; plain items add nothing. */
    public float attackDamage() {
        return 0F;
    }

    /** Right-click in the air; plain items do nothing. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Minecraft's use starts eating when the item is food; this stub always passes, as it has
        // no food properties.
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    /** Right-click on a block; plain items do nothing. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize;
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? getClass().getSimpleName() : key.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        boolean fireResistant;

        public Properties m_41487_(int size) {
            if (maxDamage > 0) {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            this.maxStackSize = size;
            return this;
        }

        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
