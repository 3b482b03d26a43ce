// Plain stand-in for Minecraft's MobEffects, written from the mod's calls; not the real class.
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness");
}
