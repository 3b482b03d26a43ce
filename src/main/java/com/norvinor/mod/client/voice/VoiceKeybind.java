package com.norvinor.mod.client.voice;

import com.norvinor.mod.client.gui.VoiceSettingsScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The conversation keys and the push-to-talk loop.
 *
 * <p>Holding {@code V} starts recording; releasing it stops the recording and sends it on.
 * {@code K} opens the voice settings.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class VoiceKeybind {
  public static final KeyMapping TALK =
      new KeyMapping("key.norvinor.talk", InputConstants.Type.KEYSYM, 86, "key.categories.norvinor"); // V
  public static final KeyMapping SETTINGS =
      new KeyMapping("key.norvinor.settings", InputConstants.Type.KEYSYM, 75, "key.categories.norvinor"); // K

  /**
   * Whether talk was down on the previous tick; start and stop fire only when this changes.
   */
  private static boolean held;

  private VoiceKeybind() {}

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    // Handles each tick once, in its END phase.
    if (event.phase != TickEvent.Phase.END) return;
    Minecraft mc = Minecraft.m_91087_();
    // Talking needs mc.f_91074_ set and mc.f_91080_ unset. When that fails while the key is held,
    // down reads false and the recording is stopped and sent.
    boolean canTalk = mc.f_91074_ != null && mc.f_91080_ == null;
    boolean down = canTalk && TALK.m_90857_();

    if (down && !held) {
      held = true;
      SpeechToText.start();
    } else if (!down && held) {
      held = false;
      SpeechToText.stopAndSend();
    }

    // The settings screen only opens when no other screen is showing.
    while (SETTINGS.m_90859_()) {
      if (mc.f_91080_ == null) mc.m_91152_(new VoiceSettingsScreen(null));
    }
  }

  @Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
  public static final class Registration {
    private Registration() {}

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
      // Mappings are registered on the mod bus; the tick handler above is on the game bus.
      event.register(TALK);
      event.register(SETTINGS);
    }
  }
}
