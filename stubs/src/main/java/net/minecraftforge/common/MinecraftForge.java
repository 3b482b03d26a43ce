// Plain stand-in for Forge's MinecraftForge, written from the mod's calls; not the real class.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: gameplay, tick, server and client events. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");
}
