// Plain stand-in for Forge's FMLJavaModLoadingContext, written from the mod's calls; not the real class.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    /** One mod runs in the stand-in, so there is one mod bus. */
    private final IEventBus modEventBus = new EventBus("mod");

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
