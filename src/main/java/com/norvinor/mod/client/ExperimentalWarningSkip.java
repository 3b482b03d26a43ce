package com.norvinor.mod.client;

import com.norvinor.mod.NorviNorMod;

import java.lang.ref.WeakReference;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Auto-accepts the "experimental features" confirmation screen.
 *
 * Pressing the first button of the ConfirmScreen is what the player would do
 * by hand, one click earlier.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class ExperimentalWarningSkip
{
    /** The screen already answered, so it is never fired twice. */
    private static WeakReference<Screen> answered = new WeakReference<>(null);

    private ExperimentalWarningSkip()
    {
    }

    /**
     * Press the first button of the experimental warning when it is open.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (!(screen instanceof ConfirmScreen))
        {
            return;
        }
        // Only ever answer a given screen once.
        if (answered.get() == screen)
        {
            return;
        }
        // Locale.ROOT keeps the lower-casing the same under any default locale. A title in a
        // language that lacks the word is never matched.
        String title = screen.m_96636_().getString().toLowerCase(Locale.ROOT);
        // The title carries the warning. Leave every other confirmation alone.
        if (!title.contains("experimental"))
        {
            return;
        }
        // Recorded before the press, so a failed press is not retried on later ticks. The weak
        // reference does not keep a closed screen alive.
        answered = new WeakReference<>(screen);
        NorviNorMod.LOG.info("Answering the experimental features warning.");
        // The confirm button is the first of the pair, before the cancel button.
        for (GuiEventListener child : screen.m_6702_())
        {
            if (child instanceof Button button)
            {
                button.m_5691_();
                break;
            }
        }
    }
}
