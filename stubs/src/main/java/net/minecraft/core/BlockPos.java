// Plain stand-in for Minecraft's BlockPos, written from the mod's calls; not the real class.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos m_274446_(Vec3 pos) {
        return m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    public BlockPos m_121945_(Direction dir) {
        return m_5484_(dir, 1);
    }

    public BlockPos m_5484_(Direction dir, int n) {
        return m_7918_(dir.m_122429_() * n, dir.m_122430_() * n, dir.m_122431_() * n);
    }

    public BlockPos m_175288_(int newY) {
        return new BlockPos(x, newY, z);
    }

    public BlockPos m_7949_() {
        return this;
    }

    public MutableBlockPos m_122032_() {
        return new MutableBlockPos(x, y, z);
    }

    /** Every position in the box spanned by the two corners, inclusive, one fresh BlockPos each. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        return () -> new Iterator<>() {
            private int cx = x0, cy = y0, cz = z0;
            private boolean done = false;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public BlockPos next() {
                if (done) throw new NoSuchElementException();
                // Each step builds a new BlockPos. Minecraft's betweenClosed hands back one
                // MutableBlockPos that moves on every step, so there a position must be copied
                // with m_7949_ before it is kept.
                BlockPos pos = new BlockPos(cx, cy, cz);
                if (++cx > x1) {
                    cx = x0;
                    if (++cy > y1) {
                        cy = y0;
                        if (++cz > z1) done = true;
                    }
                }
                return pos;
            }
        };
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos m_175288_(int newY) {
            return new BlockPos(x, newY, z);
        }

        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            x += dx;
            y += dy;
            z += dz;
            return this;
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
