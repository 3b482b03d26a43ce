// Plain stand-in for Minecraft's SoundEvents, written from the mod's calls; not the real class.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** Vanilla sounds the mod plays, named here by their field names. */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11668_ = make("f_11668_");
    public static final SoundEvent f_11673_ = make("f_11673_");
    public static final SoundEvent f_11859_ = make("f_11859_");
    public static final SoundEvent f_11860_ = make("f_11860_");
    public static final SoundEvent f_11898_ = make("f_11898_");
    public static final SoundEvent f_12019_ = make("f_12019_");
    public static final SoundEvent f_12033_ = make("f_12033_");
    public static final Holder<SoundEvent> f_12216_ = Holder.direct(make("f_12216_"));
    public static final SoundEvent f_12275_ = make("f_12275_");
    public static final SoundEvent f_12286_ = make("f_12286_");
    public static final SoundEvent f_12317_ = make("f_12317_");

    private static SoundEvent make(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
