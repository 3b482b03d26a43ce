// Plain stand-in for Minecraft's Vec3, written from the mod's calls; not the real class.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0);
    public static final Vec3 ZERO = f_82478_;

    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public static Vec3 m_82512_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    public static Vec3 atCenterOf(Vec3i pos) {
        return m_82512_(pos);
    }

    public static Vec3 m_82539_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    public Vec3 m_82520_(double dx, double dy, double dz) {
        return new Vec3(f_82479_ + dx, f_82480_ + dy, f_82481_ + dz);
    }

    public Vec3 m_82549_(Vec3 o) {
        return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    public Vec3 m_82546_(Vec3 o) {
        return m_82520_(-o.f_82479_, -o.f_82480_, -o.f_82481_);
    }

    public Vec3 m_82490_(double factor) {
        return m_82542_(factor, factor, factor);
    }

    public Vec3 m_82542_(double fx, double fy, double fz) {
        return new Vec3(f_82479_ * fx, f_82480_ * fy, f_82481_ * fz);
    }

    public Vec3 m_82548_() {
        return m_82490_(-1.0);
    }

    /** Unit vector in the same direction; the zero vector for a very short one. */
    public Vec3 m_82541_() {
        double length = m_82553_();
        return length < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / length, f_82480_ / length, f_82481_ / length);
    }

    public double m_82526_(Vec3 o) {
        return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_;
    }

    public double m_82556_() {
        return m_82526_(this);
    }

    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    public double m_165925_() {
        return f_82479_ * f_82479_ + f_82481_ * f_82481_;
    }

    public double m_165924_() {
        return Math.sqrt(m_165925_());
    }

    public double m_82557_(Vec3 o) {
        return m_82546_(o).m_82556_();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0
                && Double.compare(v.f_82480_, f_82480_) == 0 && Double.compare(v.f_82481_, f_82481_) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash mixes the three doubles differently from Minecraft's own Vec3, so the hash
        // numbers here differ from the game's, though equal vectors still hash alike.
        return java.util.Objects.hash(f_82479_, f_82480_, f_82481_);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
