/*
 * Turns baked models into vertex emits, either through the model's own quad query or through a
 * cached flat float array decoded once per model. decode reads every quad into a Mesh that holds
 * position, UV and normal for each vertex plus that vertex's baked light, and draw, renderDeformed
 * and renderRegion all emit from such Mesh arrays with the current pose matrices. renderDeformed
 * blends each vertex between two poses by a weight from a Region in the model's 0..1 bounding-box
 * space. renderRegion instead cuts the mesh into parts by quad centroid and caches those parts per
 * model and region list. The caches are synchronized maps because they fill lazily on first use.
 */
package com.norvinor.mod.client.renderer;

import com.norvinor.mod.config.NorviNorConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders baked models from the model's own face vertex data, transformed
 * like vanilla (same pose stack + matrices + vertex emit), just reading
 * positions pre-flattened instead of through the quad iterator.
 */
public final class ObjMeshRenderer {

    /**
     * Shared random source passed to every quad query; the quad lists here are read with a null
     * block state.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    /**
     * Float offsets inside one vertex: 0 to 2 position, 3 and 4 texture UV, 5 to 7 normal.
     */
    private static final int STRIDE = 8; // x y z u v nx ny nz
    /**
     * Weak keys let a decoded mesh drop out once its model is no longer strongly held elsewhere.
     */
    private static final Map<BakedModel, Mesh> CACHE = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<BakedModel, Bounds> BOUNDS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Unlike the two caches above, this map holds its keys strongly, and nothing in this class
     * removes entries.
     */
    private static final Map<SplitKey, Mesh[]> SPLITS = Collections.synchronizedMap(new HashMap<>());

    /** Local-space bounding box of a mesh. */
    private record Bounds(float minX, float minY, float minZ, float spanX, float spanY, float spanZ) {
    }

    /**
     * Scans all vertex positions once for the minimum and maximum on each axis.
     */
    private static Bounds bounds(Mesh mesh) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < mesh.vertices() * STRIDE; i += STRIDE) {
            minX = Math.min(minX, mesh.data()[i]);
            maxX = Math.max(maxX, mesh.data()[i]);
            minY = Math.min(minY, mesh.data()[i + 1]);
            maxY = Math.max(maxY, mesh.data()[i + 1]);
            minZ = Math.min(minZ, mesh.data()[i + 2]);
            maxZ = Math.max(maxZ, mesh.data()[i + 2]);
        }
        // Each span is clamped to 1e-5 so a flat mesh, say a plane with every y at 0.5, gives
        // spanY 1e-5 and fy 0 instead of dividing by zero.
        return new Bounds(minX, minY, minZ, Math.max(1.0e-5f, maxX - minX), Math.max(1.0e-5f, maxY - minY),
                Math.max(1.0e-5f, maxZ - minZ));
    }

    /**
     * Like {@link #render(PoseStack, VertexConsumer, BakedModel, int, float, float, float, int)},
     * but each vertex blends between its pose under {@code stack} and under
     * {@code blendStack} by how deep inside {@code region} it sits — a feathered
     * seam/transition. Only the vertices the region covers are moved.
     */
    public static void renderDeformed(PoseStack stack, PoseStack blendStack, VertexConsumer vc, BakedModel model,
            int light, float r, float g, float b, int overlay, Region region, float feather) {
        // Decodes and caches the mesh on first use; an empty mesh returns before any bounds are
        // computed or stored.
        Mesh mesh = CACHE.computeIfAbsent(model, ObjMeshRenderer::decode);
        if (mesh.vertices() == 0)
            return;
        // Bounds are cached per model, so the Region box always maps onto the full decoded mesh.
        Bounds bb = BOUNDS.computeIfAbsent(model, key -> bounds(mesh));
        PoseStack.Pose pose = stack.m_85850_(), blendPose = blendStack.m_85850_();
        Matrix4f m = pose.m_252922_(), mb = blendPose.m_252922_();
        Matrix3f n = pose.m_252943_(), nb = blendPose.m_252943_();
        // Packed light keeps block light in the low 16 bits and sky light in the high 16.
        int blockLight = light & 0xFFFF, skyLight = (light >>> 16) & 0xFFFF;
        float[] data = mesh.data();
        int[] bl = mesh.baked();
        // o walks the flat array in STRIDE steps, so vertex vi starts at vi * 8.
        for (int vi = 0, o = 0; vi < mesh.vertices(); vi++, o += STRIDE) {
            float px = data[o], py = data[o + 1], pz = data[o + 2];
            float qx = data[o + 5], qy = data[o + 6], qz = data[o + 7];
            float w = weight(region, bb, px, py, pz, feather);
            float wx, wy, wz, nX, nY, nZ;
            // JOML fields are column-major, so m30 to m32 add the translation; the normal matrix
            // has no translation term.
            if (w <= 0f) { // outside the region: skip the blend math, single transform
                wx = m.m00() * px + m.m10() * py + m.m20() * pz + m.m30();
                wy = m.m01() * px + m.m11() * py + m.m21() * pz + m.m31();
                wz = m.m02() * px + m.m12() * py + m.m22() * pz + m.m32();
                nX = n.m00() * qx + n.m10() * qy + n.m20() * qz;
                nY = n.m01() * qx + n.m11() * qy + n.m21() * qz;
                nZ = n.m02() * qx + n.m12() * qy + n.m22() * qz;
            } else { // blend this pose with the blend pose by w
                float ax = m.m00() * px + m.m10() * py + m.m20() * pz + m.m30();
                float ay = m.m01() * px + m.m11() * py + m.m21() * pz + m.m31();
                float az = m.m02() * px + m.m12() * py + m.m22() * pz + m.m32();
                float ex = mb.m00() * px + mb.m10() * py + mb.m20() * pz + mb.m30();
                float ey = mb.m01() * px + mb.m11() * py + mb.m21() * pz + mb.m31();
                float ez = mb.m02() * px + mb.m12() * py + mb.m22() * pz + mb.m32();
                // A linear blend: w 0.25 puts the vertex a quarter of the way from the main pose
                // toward the blend pose; normals blend by the same w.
                wx = ax + (ex - ax) * w;
                wy = ay + (ey - ay) * w;
                wz = az + (ez - az) * w;
                float ax0 = n.m00() * qx + n.m10() * qy + n.m20() * qz;
                float ay0 = n.m01() * qx + n.m11() * qy + n.m21() * qz;
                float az0 = n.m02() * qx + n.m12() * qy + n.m22() * qz;
                float ex0 = nb.m00() * qx + nb.m10() * qy + nb.m20() * qz;
                float ey0 = nb.m01() * qx + nb.m11() * qy + nb.m21() * qz;
                float ez0 = nb.m02() * qx + nb.m12() * qy + nb.m22() * qz;
                nX = ax0 + (ex0 - ax0) * w;
                nY = ay0 + (ey0 - ay0) * w;
                nZ = az0 + (ez0 - az0) * w;
            }
            int pl = light; // use the baked per-vertex light when present
            // A zero entry means the quad carried no baked light, and the given light is used
            // unchanged.
            if (bl[vi] != 0)
                pl = Math.max(blockLight, bl[vi] & 0xFFFF) | (Math.max(skyLight, (bl[vi] >>> 16) & 0xFFFF) << 16);
            vc.m_5954_(wx, wy, wz, r, g, b, 1.0f, data[o + 3], data[o + 4], overlay, pl, nX, nY, nZ);
        }
    }

    /** 1 deep inside the region, 0 outside, smooth over {@code feather}. */
    private static float weight(Region r, Bounds b, float x, float y, float z, float feather) {
        // Maps the vertex into 0..1 of the mesh bounds, the same space Region coordinates use.
        float fx = (x - b.minX()) / b.spanX(), fy = (y - b.minY()) / b.spanY(), fz = (z - b.minZ()) / b.spanZ();
        // The smallest axis ramp wins, so a vertex is only fully inside when all three axes are.
        float a = Math.min(Math.min(ramp(fx, r.minX(), r.maxX(), feather), ramp(fy, r.minY(), r.maxY(), feather)),
                ramp(fz, r.minZ(), r.maxZ(), feather));
        if (a <= 0f)
            return 0f;
        // Smoothstep eases both ends of the seam: a ramp of 0.25 becomes 0.0625 * 2.5 = 0.15625,
        // while 0.5 stays 0.5.
        return a * a * (3f - 2f * a); // smoothstep for a soft seam
    }

    private static float ramp(float v, float lo, float hi, float feather) {
        // With no feather the test is a hard in-or-out box check with inclusive edges.
        if (feather <= 0f)
            return (v >= lo && v <= hi) ? 1f : 0f;
        // At most one side can be positive when lo <= hi: for lo 0.28, hi 0.72 and v 0.77, d =
        // max(-0.49, 0.05) = 0.05.
        float d = Math.max(lo - v, v - hi); // signed distance outside
        if (d <= 0f)
            return 1f;
        if (d >= feather)
            return 0f;
        // Continuing that example with feather 0.1 gives 1 - 0.05 / 0.1 = 0.5.
        return 1f - d / feather;
    }

    /** Cache key for the split parts: the source model + its region list. */
    private record SplitKey(BakedModel model, List<Region> regions) {
    }

    /** Re-render one {@link #split} part by index, in the CURRENT pose. */
    public static void renderRegion(PoseStack stack, VertexConsumer vc, BakedModel model, int light, float r, float g,
            float b, int overlay, List<Region> regions, int part) {
        // The region list is part of the key, compared by list equality, so equal lists share one
        // split and a list changed after use no longer finds its cached entry.
        Mesh[] parts = SPLITS.computeIfAbsent(new SplitKey(model, regions),
                k -> split(CACHE.computeIfAbsent(k.model(), ObjMeshRenderer::decode), k.regions()));
        // Part indices run from 0 to regions.size(), where the last index holds the quads that
        // fell in no region.
        if (part < 0 || part >= parts.length)
            return;
        draw(stack, vc, parts[part], light, r, g, b, overlay);
    }

    /** Split a mesh into len(regions)+1 parts BY QUAD (centroid), in normalized 3-D space. */
    private static Mesh[] split(Mesh mesh, List<Region> regions) {
        // Until the binning below runs, every slot holds the whole mesh, which is what an empty
        // mesh returns.
        Mesh[] parts = new Mesh[regions.size() + 1];
        Arrays.fill(parts, mesh); // fallback
        if (mesh.vertices() == 0)
            return parts;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < mesh.vertices() * STRIDE; i += STRIDE) {
            minX = Math.min(minX, mesh.data()[i]);
            maxX = Math.max(maxX, mesh.data()[i]);
            minY = Math.min(minY, mesh.data()[i + 1]);
            maxY = Math.max(maxY, mesh.data()[i + 1]);
            minZ = Math.min(minZ, mesh.data()[i + 2]);
            maxZ = Math.max(maxZ, mesh.data()[i + 2]);
        }
        // Same bounds and 1e-5 clamp as bounds(), recomputed here over the mesh being split.
        float sx = Math.max(1.0e-5f, maxX - minX), sy = Math.max(1.0e-5f, maxY - minY), sz = Math.max(1.0e-5f, maxZ - minZ);
        List<List<Integer>> bins = new ArrayList<>();
        for (int i = 0; i <= regions.size(); i++)
            bins.add(new ArrayList<>());
        // Any trailing vertices beyond a multiple of four are not binned, since decode always
        // stores whole quads.
        for (int q = 0; q < mesh.vertices() / 4; q++) { // 4 verts per quad
            float cx = 0, cy = 0, cz = 0;
            for (int k = 0; k < 4; k++) {
                int o = (q * 4 + k) * STRIDE;
                cx += mesh.data()[o];
                cy += mesh.data()[o + 1];
                cz += mesh.data()[o + 2];
            }
            // The average of the four corners, normalized into the 0..1 bounding box.
            cx = (cx / 4 - minX) / sx;
            cy = (cy / 4 - minY) / sy;
            cz = (cz / 4 - minZ) / sz;
            int dst = regions.size(); // fallback: quads in no region
            // The first region that contains the centroid wins, so overlapping regions depend on
            // list order: with ARMS before RIGHT_ARM, a right-arm quad lands in the ARMS part.
            for (int r = 0; r < regions.size(); r++)
                if (regions.get(r).contains(cx, cy, cz)) {
                    dst = r;
                    break;
                }
            // Whole quads move together, so a part never holds a broken quad.
            bins.get(dst).add(q);
        }
        Mesh[] out = new Mesh[bins.size()];
        for (int i = 0; i < bins.size(); i++)
            out[i] = gather(mesh, bins.get(i));
        return out;
    }

    /**
     * Copies the chosen quads' vertex floats and baked light into a new compact mesh, preserving
     * quad order.
     */
    private static Mesh gather(Mesh mesh, List<Integer> quads) {
        int n = quads.size() * 4;
        float[] data = new float[n * STRIDE];
        int[] bl = new int[n];
        int v = 0;
        for (int q : quads)
            for (int k = 0; k < 4; k++, v++) {
                System.arraycopy(mesh.data(), (q * 4 + k) * STRIDE, data, v * STRIDE, STRIDE);
                // The baked light array runs parallel to the vertex data, one int per vertex.
                bl[v] = mesh.baked()[q * 4 + k];
            }
        return new Mesh(data, bl, n);
    }

    /** An axis-aligned box in the model's normalized bounding-box space (0..1). */
    public record Region(float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
        /**
         * Preset boxes in normalized bounds space; x, y and z ranges are given as min and max
         * pairs.
         */
        public static final Region HIPS = new Region(0.28f, 0.72f, 0.36f, 0.56f, 0.00f, 0.48f);
        public static final Region ARMS = new Region(0.00f, 1.00f, 0.52f, 0.86f, 0.00f, 1.00f);
        public static final Region RIGHT_ARM = new Region(0.68f, 1.00f, 0.50f, 0.88f, 0.00f, 1.00f);

        /**
         * Bounds are inclusive, so a centroid exactly on an edge counts as inside.
         */
        private boolean contains(float x, float y, float z) {
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }
    }

    private ObjMeshRenderer() {
    }

    public static BakedModel model(ResourceLocation location) {
        // Looks up the baked model for the location through the client instance.
        return Minecraft.m_91087_().m_91304_().getModel(location);
    }

    public static void render(PoseStack stack, VertexConsumer vc, BakedModel model, int light, float r, float g, float b) {
        // Defaults to the no-overlay value for callers without a hurt or flash overlay.
        render(stack, vc, model, light, r, g, b, OverlayTexture.f_118083_);
    }

    public static void render(PoseStack stack, VertexConsumer vc, BakedModel model, int light, float r, float g, float b, int overlay) {
        // The config is read on every call, so switching it takes effect on the next frame without
        // clearing the cache.
        if (!NorviNorConfig.C.fastMeshRendering.get()) {
            slowRender(stack, vc, model, light, r, g, b, overlay);
            return;
        }
        draw(stack, vc, CACHE.computeIfAbsent(model, ObjMeshRenderer::decode), light, r, g, b, overlay);
    }

    /**
     * Shared by render and renderRegion; emits every vertex of the mesh once, with alpha fixed at
     * 1.
     */
    private static void draw(PoseStack stack, VertexConsumer vc, Mesh mesh, int light, float r, float g, float b, int overlay) {
        if (mesh.vertices() == 0)
            return;
        PoseStack.Pose pose = stack.m_85850_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Hoist the matrix fields + light halves out of the hot loop.
        float m00 = m.m00(), m01 = m.m01(), m02 = m.m02(), m10 = m.m10(), m11 = m.m11(), m12 = m.m12();
        float m20 = m.m20(), m21 = m.m21(), m22 = m.m22(), m30 = m.m30(), m31 = m.m31(), m32 = m.m32();
        float n00 = n.m00(), n01 = n.m01(), n02 = n.m02(), n10 = n.m10(), n11 = n.m11(), n12 = n.m12();
        float n20 = n.m20(), n21 = n.m21(), n22 = n.m22();
        int blockLight = light & 0xFFFF, skyLight = (light >>> 16) & 0xFFFF;
        float[] data = mesh.data();
        // Reading each vertex from one flat array avoids re-parsing the quads' int data on every
        // frame.
        int[] bl = mesh.baked(); // per-vertex light baked at decode time

        // Every vertex gets exactly one emit with its own position/uv/normal.
        for (int i = 0, o = 0; i < mesh.vertices(); i++, o += STRIDE) {
            float px = data[o], py = data[o + 1], pz = data[o + 2];
            float nx = data[o + 5], ny = data[o + 6], nz = data[o + 7];
            int pl = light;
            // Zero means the quad had no baked light, so the given light passes through.
            if (bl[i] != 0) // baked light: the brighter of baked and given, per channel
                pl = Math.max(blockLight, bl[i] & 0xFFFF) | (Math.max(skyLight, (bl[i] >>> 16) & 0xFFFF) << 16);
            vc.m_5954_(
                    m00 * px + m10 * py + m20 * pz + m30,
                    m01 * px + m11 * py + m21 * pz + m31,
                    m02 * px + m12 * py + m22 * pz + m32,
                    r, g, b, 1.0f,
                    data[o + 3], data[o + 4],
                    overlay, pl,
                    n00 * nx + n10 * ny + n20 * nz,
                    n01 * nx + n11 * ny + n21 * nz,
                    n02 * nx + n12 * ny + n22 * nz);
        }
    }

    /** Slow path: ask the model for quads per direction and emit via {@code putBulkData}. */
    private static void slowRender(PoseStack stack, VertexConsumer vc, BakedModel model, int light, float r, float g, float b, int overlay) {
        PoseStack.Pose pose = stack.m_85850_();
        // Unsided quads first, then one query per direction, the same order decode stores them in.
        for (BakedQuad quad : model.m_213637_(null, null, RANDOM))
            vc.m_85987_(pose, quad, r, g, b, light, overlay);
        for (Direction dir : Direction.values())
            for (BakedQuad quad : model.m_213637_(null, dir, RANDOM))
                vc.m_85987_(pose, quad, r, g, b, light, overlay);
    }

    private static Mesh decode(BakedModel model) {
        // Collects every quad, unsided and sided, into one list before filtering.
        List<BakedQuad> quads = new ArrayList<>(model.m_213637_(null, null, RANDOM));
        for (Direction d : Direction.values())
            quads.addAll(model.m_213637_(null, d, RANDOM));
        // Only quads with full vertex data (4 verts x 8 ints = 32 ints).
        List<BakedQuad> views = new ArrayList<>(quads.size());
        for (BakedQuad q : quads)
            if (q.m_111303_().length >= 32)
                views.add(q);
        float[] data = new float[views.size() * 4 * STRIDE];
        int[] bl = new int[views.size() * 4];
        int v = 0;
        for (BakedQuad quad : views) {
            int[] vd = quad.m_111303_();
            Vec3i fn = quad.m_111306_().m_122436_();
            for (int k = 0; k < 4; k++, v++) {
                // s is the int offset of corner k within the quad, o the float offset of output
                // vertex v.
                int s = k * 8, o = v * STRIDE; // 8 ints per vertex: x y z, color, u v, light, normal
                data[o] = Float.intBitsToFloat(vd[s]);
                data[o + 1] = Float.intBitsToFloat(vd[s + 1]);
                data[o + 2] = Float.intBitsToFloat(vd[s + 2]);
                // Index s + 3 holds the packed color and is skipped; tint comes from the r, g and
                // b arguments instead.
                data[o + 3] = Float.intBitsToFloat(vd[s + 4]);
                data[o + 4] = Float.intBitsToFloat(vd[s + 5]);
                int pk = vd[s + 7]; // packed normal (x|y<<8|z<<16)
                // Each byte is read as signed, so 0x81 becomes -127 and unpacks to -1.0.
                byte pnx = (byte) (pk & 0xFF), pny = (byte) ((pk >> 8) & 0xFF), pnz = (byte) ((pk >> 16) & 0xFF);
                // A zero packed normal falls back to the quad's face direction, such as (0, 1, 0)
                // for an up face.
                if (pnx == 0 && pny == 0 && pnz == 0) { // empty -> use the face normal
                    data[o + 5] = fn.m_123341_();
                    data[o + 6] = fn.m_123342_();
                    data[o + 7] = fn.m_123343_();
                } else { // unpack the normal
                    data[o + 5] = pnx / 127.0f;
                    data[o + 6] = pny / 127.0f;
                    data[o + 7] = pnz / 127.0f;
                }
                // Stored as is; draw treats zero as no baked light.
                bl[v] = vd[s + 6]; // carry the baked light into the fast path
            }
        }
        // The vertex count is always four times the kept quad count.
        return new Mesh(data, bl, views.size() * 4);
    }

    /**
     * data holds STRIDE floats per vertex, baked holds one packed light per vertex, and vertices
     * counts both.
     */
    private record Mesh(float[] data, int[] baked, int vertices) {
    }
}
