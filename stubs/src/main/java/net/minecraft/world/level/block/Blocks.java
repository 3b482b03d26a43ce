// Plain stand-in for Minecraft's Blocks, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod names, each registered as minecraft:<name>. */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(new Properties().air()));
    public static final Block f_50069_ = register("stone", new Block(solid(1.5F, SoundType.STONE)));
    public static final Block f_50440_ = register("grass_block", new Block(solid(0.6F, SoundType.GRASS).tags("dirt")));
    public static final Block DIRT = register("dirt", new Block(solid(0.5F, SoundType.GRAVEL).tags("dirt")));
    public static final Block COBBLESTONE = register("cobblestone", new Block(solid(2.0F, SoundType.STONE)));
    public static final Block f_50752_ = register("bedrock", new Block(solid(-1.0F, SoundType.STONE)));
    public static final Block f_49990_ = register("water", new Block(new Properties().fluid(Fluids.WATER)));
    public static final Block f_49991_ = register("lava", new Block(new Properties().fluid(Fluids.LAVA).m_60953_(s -> 15)));
    public static final Block f_49992_ = register("sand", new FallingBlock(solid(0.5F, SoundType.SAND).tags("sand")));
    public static final Block f_49994_ = register("gravel", new FallingBlock(solid(0.6F, SoundType.GRAVEL)));
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(
            solid(2.0F, SoundType.f_56742_).tags("logs", "logs_that_burn", "oak_logs", "overworld_natural_logs")));
    public static final Block f_50705_ = register("oak_planks", new Block(solid(2.0F, SoundType.f_56742_).tags("planks")));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(
            solid(0.2F, SoundType.GRASS).tags("leaves", "mineable/hoe")));
    public static final Block GLASS = register("glass", new AbstractGlassBlock(solid(0.3F, SoundType.GLASS)) {
    });
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(
            solid(3.0F, SoundType.f_56742_).tags("doors", "wooden_doors")));
    public static final Block f_50059_ = register("lapis_ore", new Block(solid(3.0F, SoundType.STONE).tags("lapis_ores")));
    public static final Block f_152472_ = register("deepslate_lapis_ore", new Block(
            solid(4.5F, SoundType.STONE).tags("lapis_ores")));
    public static final Block f_50060_ = register("lapis_block", new Block(solid(3.0F, SoundType.STONE)));
    public static final Block f_50089_ = register("diamond_ore", new Block(solid(3.0F, SoundType.STONE).tags("diamond_ores")));
    public static final Block f_152474_ = register("deepslate_diamond_ore", new Block(
            solid(4.5F, SoundType.STONE).tags("diamond_ores")));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(solid(5.0F, SoundType.METAL)));
    public static final Block f_50081_ = register("torch", new TorchBlock(new Properties().noCollision().m_60953_(s -> 14)));
    public static final Block f_50139_ = register("soul_torch", new TorchBlock(new Properties().noCollision().m_60953_(s -> 10)));
    /**
     * Unlike the two standing torches, this one lacks noCollision here, while Minecraft's wall
     * torches have no collision.
     */
    public static final Block f_50140_ = register("soul_wall_torch", new WallTorchBlock(new Properties().m_60953_(s -> 10)));
    public static final Block f_50083_ = register("fire", new Block(new Properties().noCollision().replaceable()
            .m_60953_(s -> 15).tags("fire")));
    public static final Block f_50086_ = register("oak_stairs", new StairBlock(f_50705_.m_49966_(),
            solid(2.0F, SoundType.f_56742_).tags("stairs", "wooden_stairs")));
    public static final Block f_50087_ = register("chest", new ContainerBlock(solid(2.5F, SoundType.f_56742_)));
    public static final Block f_50325_ = register("trapped_chest", new ContainerBlock(solid(2.5F, SoundType.f_56742_)));
    public static final Block f_50265_ = register("ender_chest", new ContainerBlock(solid(22.5F, SoundType.STONE)));
    public static final Block f_50618_ = register("barrel", new ContainerBlock(solid(2.5F, SoundType.f_56742_)));
    public static final Block f_50132_ = register("oak_fence", new Block(solid(2.0F, SoundType.f_56742_).tags("fences")));
    public static final Block f_50142_ = register("nether_portal", new Block(new Properties().noCollision()
            .m_60913_(-1.0F, 0.0F).m_60918_(SoundType.GLASS).m_60953_(s -> 11)));
    public static final Block f_50183_ = register("iron_bars", new IronBarsBlock(solid(5.0F, SoundType.METAL)));
    public static final Block f_50257_ = register("end_portal", new ContainerBlock(new Properties().noCollision()
            .m_60913_(-1.0F, 3600000.0F).m_60953_(s -> 15)));
    public static final Block f_50258_ = register("end_portal_frame", new Block(solid(-1.0F, SoundType.GLASS).m_60953_(s -> 1)));
    public static final Block f_50259_ = register("end_stone", new Block(solid(3.0F, SoundType.STONE)));
    public static final Block f_50260_ = register("dragon_egg", new DragonEggBlock(solid(3.0F, SoundType.STONE).m_60953_(s -> 1)));
    public static final Block f_50450_ = register("magma_block", new Block(solid(0.5F, SoundType.STONE).m_60953_(s -> 3)));
    public static final Block f_50681_ = register("lantern", new Block(solid(3.5F, SoundType.LANTERN).m_60953_(s -> 15)));

    private Blocks() {
    }

    private static Properties solid(float strength, SoundType sound) {
        // Hardness and blast resistance both take the one strength value here, while Minecraft
        // gives stone 1.5 hardness but 6 resistance, and likewise raises it for cobblestone, ores
        // and others; every solid block also gets MapColor.NONE instead of its own map colour.
        return new Properties().m_60978_(strength).m_60918_(sound).m_284180_(MapColor.NONE);
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }

    /** Chests, barrels and the end portal: blocks that hold data of their own. */
    private static class ContainerBlock extends Block implements EntityBlock {
        /**
         * Marks the interface only and creates no block entity, so none of these blocks holds
         * contents or data in this stub as Minecraft's chests, barrels and end portal do.
         */
        ContainerBlock(Properties properties) {
            super(properties);
        }
    }

    /** A standing torch: it needs a solid block below. */
    private static class TorchBlock extends Block {
        TorchBlock(Properties properties) {
            super(properties);
        }

        @Override
        public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
            BlockPos below = pos.m_7495_();
            return level.m_8055_(below).m_60838_(level, below);
        }
    }
}
