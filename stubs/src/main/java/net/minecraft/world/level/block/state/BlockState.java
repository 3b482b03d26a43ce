// Plain stand-in for Minecraft's BlockState, written from the mod's calls; not the real class.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** A block with fixed property values. Immutable: setting a value gives another (shared) state. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return block.isInTag(tag.m_203868_().m_135815_()) || tag.contains(ForgeRegistries.BLOCKS.getKey(block));
    }

    public boolean m_60795_() {
        return block.properties().isAir();
    }

    public FluidState m_60819_() {
        return block.properties().fluid().m_76145_();
    }

    public SoundType m_60827_() {
        return block.properties().soundType();
    }

    public boolean m_247087_() {
        return block.properties().isReplaceable();
    }

    public boolean m_280296_() {
        return !m_60795_() && block.properties().hasCollision() && block.properties().fluid().m_76145_().m_76178_();
    }

    public int getLightEmission() {
        return block.properties().lightEmission().applyAsInt(this);
    }

    /**
     * Passes a null collision context, where the real state passes an empty context.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.m_5939_(this, level, pos, null);
    }

    /** Whether the collision shape is the whole cube. */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        // Compares by identity with the shared full cube, so a shape that is equal but built
        // separately counts as not full; the real check compares shape contents.
        return m_60812_(level, pos) == Shapes.m_83144_();
    }

    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return m_60838_(level, pos);
    }

    public boolean m_60710_(BlockGetter level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.getStateDefinition().state(next);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("Block{").append(block).append('}');
        if (!values.isEmpty()) {
            b.append('[');
            String sep = "";
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                b.append(sep).append(e.getKey().getName()).append('=').append(e.getValue().toString().toLowerCase(java.util.Locale.ROOT));
                sep = ",";
            }
            b.append(']');
        }
        return b.toString();
    }
}
