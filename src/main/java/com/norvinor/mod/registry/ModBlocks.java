/*
 * Declares seven blocks in a Forge deferred register and, through registerItems, block items for
 * four of them. Each block is built inside a supplier, so nothing is constructed until the
 * register runs during Forge's registration, and the static RegistryObject fields are handles that
 * resolve only after that. Both the register and registerItems must be hooked up elsewhere for any
 * of this to take effect, and the item register passed in must run its suppliers after the blocks
 * exist.
 */
package com.norvinor.mod.registry;

import com.norvinor.mod.block.NorviNorPortalBlock;
import com.norvinor.mod.block.LapisFrameBlock;
import com.norvinor.mod.block.LapisGateBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DragonEggBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's blocks, plus block items for the log, leaves, egg and bedrock.
 */
public class ModBlocks {

    /**
     * Blocks are registered under the "norvinor" namespace, the same one the tab and entity
     * registers use.
     */
    public static final DeferredRegister<Block> REGISTRY =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "norvinor");

    /**
     * Each block starts from a copy of a vanilla block's properties and overrides only what
     * follows: here the map colour, a single 2.5 value and the sound type. RotatedPillarBlock lets
     * the log keep an axis the way vanilla logs do.
     */
    public static final RegistryObject<Block> LA_PEACE_LOG = REGISTRY.register("la_peace_log",
            () -> new RotatedPillarBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49999_)
                            .m_284180_(MapColor.f_283743_)
                            .m_60978_(2.5f)
                            .m_60918_(SoundType.f_56742_)));

    public static final RegistryObject<Block> LA_PEACE_LEAVES = REGISTRY.register("la_peace_leaves",
            () -> new LeavesBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50050_)
                            .m_284180_(MapColor.f_283869_)
                            .m_60978_(0.3f)
                            .m_60918_(SoundType.f_154674_)));

    /**
     * The last lambda returns 10 for every state and ignores its argument. The portal, gate and
     * frame below use the same pattern with 11, 12 and 3.
     */
    public static final RegistryObject<Block> LA_PEACE_EGG = REGISTRY.register("la_peace_egg",
            () -> new DragonEggBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50260_)
                            .m_284180_(MapColor.f_283743_)
                            .m_60913_(3.0f, 12.0f)
                            .m_60953_(state -> 10)));

    /** Unbreakable, like bedrock, and drops nothing. */
    public static final RegistryObject<Block> LA_PEACE_BEDROCK = REGISTRY.register("la_peace_bedrock",
            () -> new Block(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50752_)
                            .m_284180_(MapColor.f_283743_)
                            .m_60913_(-1.0f, 3_600_000.0f)
                            .m_222994_()));

    /**
     * The portal, gate and frame end with the same builder call as the bedrock. None of the three
     * gets a block item in registerItems.
     */
    public static final RegistryObject<Block> LA_PEACE_PORTAL = REGISTRY.register("la_peace_portal",
            () -> new NorviNorPortalBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50142_)
                            .m_284180_(MapColor.f_283743_)
                            .m_60953_(state -> 11)
                            .m_222994_()));

    public static final RegistryObject<Block> LAPIS_GATE = REGISTRY.register("lapis_gate",
            () -> new LapisGateBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50257_)
                            .m_284180_(MapColor.f_283743_)
                            .m_60953_(state -> 12)
                            .m_222994_()));

    public static final RegistryObject<Block> LAPIS_FRAME = REGISTRY.register("lapis_frame",
            () -> new LapisFrameBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50258_)
                            .m_284180_(MapColor.f_283743_)
                            .m_60953_(state -> 3)
                            .m_222994_()));

    /**
     * Each item name matches its block's name, so the item shares the block's id. The BlockItem
     * constructors sit inside suppliers because LA_PEACE_LOG.get() and the others throw until the
     * block register has run, so calling them eagerly here would fail.
     */
    public static void registerItems(DeferredRegister<Item> items) {
        items.register("la_peace_log", () -> new BlockItem(LA_PEACE_LOG.get(), new Item.Properties()));
        items.register("la_peace_leaves", () -> new BlockItem(LA_PEACE_LEAVES.get(), new Item.Properties()));
        items.register("la_peace_egg", () -> new BlockItem(LA_PEACE_EGG.get(), new Item.Properties()));
        items.register("la_peace_bedrock", () -> new BlockItem(LA_PEACE_BEDROCK.get(), new Item.Properties()));
    }
}
