// Plain stand-in for Minecraft's Block, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.defaultState = f_49792_.m_61090_();
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return f_49792_;
    }

    /** A box in sixteenths of a block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        return key == null ? "block.unregistered" : "block." + key.m_135827_() + "." + key.m_135815_();
    }

    public MutableComponent m_49954_() {
        return Component.m_237115_(getDescriptionId());
    }

    @Override
    public Item m_5456_() {
        Item item = BlockItem.byBlock(this);
        return item == null ? Items.AIR : item;
    }

    /** The item breaking it drops: its own, but lapis from lapis ores and a diamond from diamond ores. */
    public Item dropItem() {
        // Minecraft has no such method: drops come from loot tables, where lapis ore yields
        // several lapis lazuli and silk touch keeps the ore itself.
        if (isInTag("lapis_ores")) return Items.f_42534_;
        return isInTag("diamond_ores") ? Items.f_42415_ : m_5456_();
    }

    public boolean isInTag(String tagPath) {
        return properties.tags().contains(tagPath);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision() ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    public boolean m_7278_(BlockState state) {
        return false;
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
                              LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // Every block gives NORMAL in this stub, whatever its properties; in Minecraft the
        // reaction comes from the block's properties, so some blocks refuse to move or break when
        // pushed.
        return PushReaction.NORMAL;
    }

    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public String toString() {
        // Minecraft's Block prints as Block{namespace:path}; this stub prints the bare key, or the
        // class name for an unregistered block.
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        return key == null ? getClass().getSimpleName() : key.toString();
    }
}
