// Plain stand-in for Minecraft's Items, written from the mod's calls; not the real class.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names, each registered as minecraft:<name>. */
public class Items {
    /**
     * Minecraft registers air as an AirItem, which is not a BlockItem; here it is a BlockItem, so
     * BlockItem.byBlock finds it for the air block.
     */
    public static final Item AIR = register("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_41959_ = block("diamond_block", Blocks.DIAMOND_BLOCK);
    public static final Item f_41854_ = block("lapis_block", Blocks.f_50060_);
    public static final Item f_42000_ = block("torch", Blocks.f_50081_);
    public static final Item f_42053_ = block("soul_torch", Blocks.f_50139_);
    public static final Item STONE = block("stone", Blocks.f_50069_);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item OAK_LOG = block("oak_log", Blocks.f_49999_);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.f_50705_);
    public static final Item GLASS = block("glass", Blocks.GLASS);
    public static final Item OAK_DOOR = block("oak_door", Blocks.OAK_DOOR);

    private Items() {
    }

    private static Item block(String name, Block block) {
        return register(name, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
