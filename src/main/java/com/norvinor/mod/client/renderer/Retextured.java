package com.norvinor.mod.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Buffer source that redraws chosen render types with other ones.
 *
 * Wrap the buffer source a model renders into, and every render type with
 * a swap is drawn as its replacement. Anything without a swap is drawn as
 * it is, with its colour multiplied by the fallback tint.
 */
public final class Retextured implements MultiBufferSource
{
    /**
     * Keyed by instance, not by equality, and filled further by m_6299_ whenever a name match is
     * found.
     */
    private final Map<RenderType, RenderType> swaps;
    /**
     * Keyed by toString() of each swapped type, so a distinct instance with the same name still
     * finds its replacement.
     */
    private final Map<String, RenderType> byName;
    private final float tintR;
    private final float tintG;
    private final float tintB;

    /**
     * Stays null until wrap() is called; m_6299_ before that throws.
     */
    private MultiBufferSource delegate;

    private Retextured(final Map<RenderType, RenderType> swaps, final Map<String, RenderType> byName,
                       final float tintR, final float tintG, final float tintB)
    {
        this.swaps = swaps;
        this.byName = byName;
        this.tintR = tintR;
        this.tintG = tintG;
        this.tintB = tintB;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Rebinds this same instance and returns it, so one Retextured can be wrapped around a new
     * buffer source before each use.
     */
    public Retextured wrap(final MultiBufferSource delegate)
    {
        this.delegate = delegate;

        return this;
    }

    @Override
    public VertexConsumer m_6299_(final RenderType type)
    {
        // Instance lookup first; the name lookup runs only on a miss, and a hit there is cached
        // here.
        RenderType replacement = this.swaps.get(type);

        if (replacement == null) {

            replacement = this.byName.get(type.toString());

            if (replacement != null) {
                // Cache under the exact instance so the lookup stays identity-fast.
                this.swaps.put(type, replacement);
            }
        }

        if (replacement != null) {
            // A swapped layer goes straight to the delegate and is never tinted.
            return this.delegate.m_6299_(replacement);
        }

        // No swap exists for this layer: draw it as it is, tinted to the
        // fallback colour. Each layer gets its own Tint, so consumers held together each keep
        // writing to their own buffer.
        return new Tint().on(this.delegate.m_6299_(type));
    }

    public static final class Builder
    {
        /**
         * Two equal but distinct instances are separate keys here; byName is what matches the
         * second one.
         */
        private final Map<RenderType, RenderType> swaps = new IdentityHashMap<>();

        private final Map<String, RenderType> byName = new HashMap<>();
        /**
         * The default of 1.0 leaves colours unchanged when fallbackTint is never called.
         */
        private float r = 1.0F;
        private float g = 1.0F;
        private float b = 1.0F;

        public Builder swap(final RenderType type, final RenderType replacement)
        {
            // A later swap for the same type or name replaces the earlier one.
            this.swaps.put(type, replacement);

            // Also matched by name, so a different instance with the same
            // name is swapped as well.
            this.byName.put(type.toString(), replacement);

            return this;
        }

        /** Multiplied onto the colour of anything not covered by a swap. */
        public Builder fallbackTint(final float r, final float g, final float b)
        {
            this.r = r;
            this.g = g;
            this.b = b;

            return this;
        }

        public Retextured build()
        {
            // The maps are passed as they are, not copied. Swaps added after build() reach the
            // built instance, and every build from one builder shares them.
            return new Retextured(this.swaps, this.byName, this.r, this.g, this.b);
        }
    }

    /**
     * Multiplies vertex colours by the fallback tint on the way through.
     */
    private final class Tint implements VertexConsumer
    {
        private VertexConsumer inner;

        VertexConsumer on(final VertexConsumer inner)
        {
            this.inner = inner;

            return this;
        }

        /**
         * Every chained method returns this wrapper, not inner, so a following colour call still
         * passes through the tint.
         */
        @Override
        public VertexConsumer m_5483_(final double x, final double y, final double z)
        {
            this.inner.m_5483_(x, y, z);

            return this;
        }

        @Override
        public VertexConsumer m_6122_(final int r, final int g, final int b, final int a)
        {
            // Integer colours are truncated after tinting: 255 at a tint of 0.5 gives 127.5, sent
            // as 127. Alpha is passed unchanged.
            this.inner.m_6122_(
                (int) (r * Retextured.this.tintR),
                (int) (g * Retextured.this.tintG),
                (int) (b * Retextured.this.tintB), a);

            return this;
        }

        @Override
        public VertexConsumer m_7421_(final float u, final float v)
        {
            this.inner.m_7421_(u, v);

            return this;
        }

        @Override
        public VertexConsumer m_7122_(final int u, final int v)
        {
            this.inner.m_7122_(u, v);

            return this;
        }

        @Override
        public VertexConsumer m_7120_(final int u, final int v)
        {
            this.inner.m_7120_(u, v);

            return this;
        }

        @Override
        public VertexConsumer m_5601_(final float nx, final float ny, final float nz)
        {
            this.inner.m_5601_(nx, ny, nz);

            return this;
        }

        @Override
        public void m_5752_()
        {
            this.inner.m_5752_();
        }

        @Override
        public void m_7404_(final int a, final int b, final int c, final int d)
        {
            this.inner.m_7404_(a, b, c, d);
        }

        @Override
        public void m_141991_()
        {
            this.inner.m_141991_();
        }

        @Override
        public void m_5954_(final float x, final float y, final float z, final float r, final float g, final float b,
                            final float a, final float u, final float v, final int lightU, final int lightV,
                            final float nx, final float ny, final float nz)
        {
            // The all-in-one vertex path is tinted too, in floats, so nothing is truncated here.
            this.inner.m_5954_(x, y, z, r * Retextured.this.tintR, g * Retextured.this.tintG,
                b * Retextured.this.tintB, a, u, v, lightU, lightV, nx, ny, nz);
        }

        @Override
        public VertexConsumer m_252986_(final Matrix4f matrix, final float x, final float y, final float z)
        {
            this.inner.m_252986_(matrix, x, y, z);

            return this;
        }

        @Override
        public VertexConsumer m_252939_(final Matrix3f matrix, final float x, final float y, final float z)
        {
            this.inner.m_252939_(matrix, x, y, z);

            return this;
        }
    }
}
