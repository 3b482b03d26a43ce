package com.norvinor.mod.client;

import com.norvinor.mod.client.gui.CalculatorOverlay;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * F3+C toggles the calculator overlay while in game with no screen open.
 * Holding left Shift as well also clears the throws recorded so far.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class CalculatorKeys
{
    private CalculatorKeys() {}

    @SubscribeEvent
    public static void onKey(InputEvent.Key key)
    {
        // 1 is a key press.
        if (key.getAction() != 1) return;

        // Raw GLFW key codes: 67 is C, 292 is F3, 340 is left Shift.
        if (key.getKey() != 67) return;

        Minecraft mc = Minecraft.m_91087_();
        // Gives up unless both client fields are in the state the class comment asks for, so the
        // overlay never toggles from a menu or before a world is joined.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        long window = mc.m_91268_().m_85439_();
        // F3 has to be held while C is pressed; C on its own does nothing.
        if (!InputConstants.m_84830_(window, 292)) return;

        CalculatorOverlay.toggle();

        // The overlay is toggled first, so Shift+F3+C both toggles it and clears the throws.
        if (InputConstants.m_84830_(window, 340))
        {
            LapisCalculator.reset();
        }
    }
}
