// Plain stand-in for Minecraft's AttributeSupplier, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/** The base values an entity type starts with, one per attribute. */
public class AttributeSupplier {

    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public boolean m_22258_(Attribute attribute) { return values.containsKey(attribute); }

    /** The attributes this supplier gives, as a save reads them back. */
    public Set<Attribute> attributes() { return values.keySet(); }

    /** A fresh instance for the attribute, or null when this supplier lacks it. */
    @Nullable
    public AttributeInstance createInstance(Attribute attribute) {
        Double v = values.get(attribute);
        return v == null ? null : new AttributeInstance(attribute, v);
    }

    public static Builder m_22244_() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) {
            values.put(attribute, attribute.m_22082_());
            return this;
        }

        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
