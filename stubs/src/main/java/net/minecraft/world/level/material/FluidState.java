// Plain stand-in for Minecraft's FluidState, written from the mod's calls; not the real class.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean m_192917_(Fluid other) {
        return fluid == other;
    }

    public boolean m_76178_() {
        return fluid == Fluids.f_76191_;
    }
}
