// Plain stand-in for Minecraft's BlockBehaviour, written from the mod's calls; not the real class.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * The default sound here is the wood entry, where the real class defaults to stone. In this stub,
 * air() also clears collision and marks the block replaceable, while the real method only marks it
 * as air. The fluid(Fluid) and tags(...) settings have no counterpart in the real class, and the
 * copy method leaves out the tag set.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static class Properties {
        private MapColor mapColor = MapColor.NONE;
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType = SoundType.f_56742_;
        private ToIntFunction<BlockState> lightEmission = state -> 0;
        private boolean noLootTable;
        private boolean hasCollision = true;
        private boolean isAir;
        private boolean replaceable;
        private Fluid fluid = Fluids.f_76191_;
        private final Set<String> tags = new HashSet<>();

        public Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's settings. */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.properties;
            Properties p = new Properties();
            p.mapColor = from.mapColor;
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.soundType = from.soundType;
            p.lightEmission = from.lightEmission;
            p.noLootTable = from.noLootTable;
            p.hasCollision = from.hasCollision;
            p.isAir = from.isAir;
            p.replaceable = from.replaceable;
            p.fluid = from.fluid;
            return p;
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties m_222994_() {
            this.noLootTable = true;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        // Settings for the vanilla blocks built in Blocks.

        public Properties air() {
            this.isAir = true;
            this.hasCollision = false;
            this.replaceable = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties fluid(Fluid fluid) {
            this.fluid = fluid;
            this.hasCollision = false;
            this.replaceable = true;
            return this;
        }

        public Properties tags(String... names) {
            tags.addAll(Set.of(names));
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public SoundType soundType() {
            return soundType;
        }

        public ToIntFunction<BlockState> lightEmission() {
            return lightEmission;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isAir() {
            return isAir;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public Fluid fluid() {
            return fluid;
        }

        public Set<String> tags() {
            return tags;
        }
    }
}
