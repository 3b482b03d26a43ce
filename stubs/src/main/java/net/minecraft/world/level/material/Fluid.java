// Plain stand-in for Minecraft's Fluid, written from the mod's calls; not the real class.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState defaultState;

    public Fluid(String name) {
        this.name = name;
        this.defaultState = new FluidState(this);
    }

    public FluidState m_76145_() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
