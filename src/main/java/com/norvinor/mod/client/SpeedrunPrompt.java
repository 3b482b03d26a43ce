/*
 * When a world is joined after both endings are recorded, and that world has not been asked
 * before, a 40-tick countdown starts. The client tick counts it down, then opens the speedrun
 * choice screen and records the world as asked. Joining always disarms any speedrun first. The
 * speedrun clock is ticked only while no countdown is pending.
 */
package com.norvinor.mod.client;

import com.norvinor.mod.client.gui.SpeedrunChoiceScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Once both endings have been seen, offers the next run as a speedrun, once per world.
 *
 * The offer waits 40 ticks after joining, and only opens if no other screen is up.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT)
public final class SpeedrunPrompt {
    private SpeedrunPrompt() {}

    /**
     * -1 means no offer pending, a positive value counts ticks down, and 0 means the offer is due
     * on this tick.
     */
    private static int countdown = -1;
    private static String world;

    @SubscribeEvent
    public static void onJoin(ClientPlayerNetworkEvent.LoggingIn event) {
        Speedrun.disarm();
        countdown = -1;

        if (!RunMemory.bothEndingsSeen()) return;

        world = worldName();
        if (world == null) return;
        // The "asked:" marker shares the endings file, so each world name is offered at most once,
        // across every save.
        if (RunMemory.hasSeen("asked:" + world)) return;

        countdown = 40;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (countdown > 0) {
            countdown--;
            return;
        }
        if (countdown == 0) {
            countdown = -1;
            Minecraft mc = Minecraft.m_91087_();
            // With no player or with another screen up, the offer is dropped unrecorded: countdown
            // is already -1, so it returns at the next join.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;

            // Recorded before the screen opens, so closing it without choosing still counts as
            // asked.
            RunMemory.record("asked:" + world);
            mc.m_91152_(new SpeedrunChoiceScreen());
            return;
        }

        // Reached only while countdown is negative.
        Speedrun.tick();
    }

    private static String worldName() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91092_() != null) {
            return mc.m_91092_().m_129910_().m_5462_();
        }
        if (mc.m_91089_() != null) {
            return mc.m_91089_().f_105363_;
        }
        return null;
    }
}
