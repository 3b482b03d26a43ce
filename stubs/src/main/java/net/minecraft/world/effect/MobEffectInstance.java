// Plain stand-in for Minecraft's MobEffectInstance, written from the mod's calls; not the real class.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    @Override
    public String toString() {
        // Adds the multiplier even at amplifier 0, which Minecraft's string leaves out.
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
