// Plain stand-in for Minecraft's HitResult, written from the mod's calls; not the real class.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type m_6662_();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
