// Plain stand-in for Minecraft's BlockTags, written from the mod's calls; not the real class.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Block tags the mod asks about; which blocks carry a tag is kept by the blocks themselves. */
public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> f_13103_ = create("doors");
    public static final TagKey<Block> f_13036_ = create("trapdoors");
    public static final TagKey<Block> f_13035_ = create("logs");
    public static final TagKey<Block> f_13106_ = create("leaves");
    public static final TagKey<Block> f_13076_ = create("fire");
    public static final TagKey<Block> f_144285_ = create("needs_diamond_tool");

    private static TagKey<Block> create(String name) {
        ResourceKey<Registry<Block>> blocks = ResourceKey.m_135788_(new ResourceLocation("block"));
        return TagKey.m_203882_(blocks, new ResourceLocation(name));
    }
}
