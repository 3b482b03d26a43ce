// Plain stand-in for Minecraft's BlockItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        // Minecraft fills this map at registration; this stub fills it on construction.
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block m_40614_() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.get(block);
    }
}
