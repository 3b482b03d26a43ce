/*
 * Mod entry point that Forge constructs once: the constructor attaches each content registry to
 * the mod event bus, registers the COMMON config spec and subscribes the gameplay handler classes
 * to the Forge event bus. The registries and the config have to be wired in the constructor, which
 * runs before Forge fires the registration and config-load events they depend on. Later, common
 * setup queues network registration onto the main thread and logs the build string. id() gives the
 * rest of the code identifiers in the mod's namespace.
 */
package com.norvinor.mod;

import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.event.AmbientTalk;
import com.norvinor.mod.event.Ascension;
import com.norvinor.mod.event.CalmWorldEvents;
import com.norvinor.mod.event.CastControl;
import com.norvinor.mod.event.ChatEvents;
import com.norvinor.mod.event.CrossTalk;
import com.norvinor.mod.event.DiamondEvents;
import com.norvinor.mod.event.DiamondFireEvents;
import com.norvinor.mod.event.DimensionEvents;
import com.norvinor.mod.event.FrameFilling;
import com.norvinor.mod.event.HeavenEvents;
import com.norvinor.mod.event.NorviNorVillageEvents;
import com.norvinor.mod.event.LapisEvents;
import com.norvinor.mod.event.LapisGiftEvents;
import com.norvinor.mod.event.Missions;
import com.norvinor.mod.event.PlayerJoinEvents;
import com.norvinor.mod.event.PortalEvents;
import com.norvinor.mod.event.RandomEventManager;
import com.norvinor.mod.event.ReplyQueue;
import com.norvinor.mod.event.RivalryEvents;
import com.norvinor.mod.event.Sitting;
import com.norvinor.mod.event.SpeedMoods;
import com.norvinor.mod.network.ModNetwork;
import com.norvinor.mod.registry.ModBlocks;
import com.norvinor.mod.registry.ModCreativeTabs;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModItems;
import com.norvinor.mod.registry.ModSounds;
import com.norvinor.mod.worldgen.NorviNorTerrain;
import com.norvinor.mod.worldgen.LapisFieldSpawner;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The annotation value is the mod id that Forge matches against the mod metadata, which is how it
 * finds this class and calls its no-argument constructor.
 */
@Mod(NorviNorMod.MOD_ID)
public class NorviNorMod {

    /**
     * Namespace for every identifier built by id(); KaiHands.isOurs also compares item registry
     * namespaces against it to recognise the mod's own items.
     */
    public static final String MOD_ID = "norvinor";
    /**
     * Shared logger that other classes such as HttpClients and KaiHands write through, under the
     * logger name NorviNorMod.
     */
    public static final Logger LOG = LoggerFactory.getLogger("NorviNorMod");

    /** Logged during common setup. */
    public static final String BUILD = "b183-release";

    /**
     * Everything here runs during mod construction, so each registry attached below is already
     * listening when Forge later fires registration and adds its entries.
     */
    public NorviNorMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // Content is registered through the mod event bus.
        ModSounds.REGISTRY.register(bus);
        ModBlocks.REGISTRY.register(bus);
        // Block-items live in ModItems' registry.
        ModBlocks.registerItems(ModItems.REGISTRY);
        ModItems.REGISTRY.register(bus);
        ModEntities.REGISTRY.register(bus);
        ModCreativeTabs.REGISTRY.register(bus);

        // Listening on the mod bus is what delivers FMLCommonSetupEvent here; that event is not
        // posted on the Forge bus used for the handlers below.
        bus.addListener(this::commonSetup);

        // COMMON config, loaded on both sides. Values read through NorviNorConfig.C, such as the
        // proxy settings in HttpClients, are only available once Forge has loaded this file.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON, NorviNorConfig.SPEC, "norvinor-common.toml");

        // Forge-bus gameplay handlers.
        MinecraftForge.EVENT_BUS.register(LapisEvents.class);
        // Each handler is registered as a Class, so the event bus wires up only its static
        // subscriber methods; instance methods in these classes would receive nothing.
        MinecraftForge.EVENT_BUS.register(DiamondEvents.class);
        MinecraftForge.EVENT_BUS.register(DiamondFireEvents.class);
        MinecraftForge.EVENT_BUS.register(RandomEventManager.class);
        MinecraftForge.EVENT_BUS.register(PlayerJoinEvents.class);
        MinecraftForge.EVENT_BUS.register(NorviNorVillageEvents.class);
        MinecraftForge.EVENT_BUS.register(ChatEvents.class);
        MinecraftForge.EVENT_BUS.register(LapisGiftEvents.class);
        MinecraftForge.EVENT_BUS.register(CalmWorldEvents.class);
        MinecraftForge.EVENT_BUS.register(RivalryEvents.class);
        MinecraftForge.EVENT_BUS.register(AmbientTalk.class);
        MinecraftForge.EVENT_BUS.register(LapisFieldSpawner.class);
        MinecraftForge.EVENT_BUS.register(PortalEvents.class);
        MinecraftForge.EVENT_BUS.register(NorviNorTerrain.class);
        MinecraftForge.EVENT_BUS.register(SpeedMoods.class);
        MinecraftForge.EVENT_BUS.register(DimensionEvents.class);
        MinecraftForge.EVENT_BUS.register(CastControl.class);
        MinecraftForge.EVENT_BUS.register(HeavenEvents.class);
        MinecraftForge.EVENT_BUS.register(FrameFilling.class);
        MinecraftForge.EVENT_BUS.register(Sitting.class);
        MinecraftForge.EVENT_BUS.register(Missions.class);
        MinecraftForge.EVENT_BUS.register(Ascension.class);
        MinecraftForge.EVENT_BUS.register(ReplyQueue.class);
        MinecraftForge.EVENT_BUS.register(CrossTalk.class);

    }

    /**
     * Network registration goes through enqueueWork because common setup can run in parallel with
     * other mods; the queued task runs afterwards on the main thread.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ModNetwork::register);
        LOG.info("LA PEACE. build {}", BUILD);
    }

    /** Convenience for building mod-namespaced identifiers. */
    public static ResourceLocation id(String path) {
        // For example, id("burn") gives "norvinor:burn".
        return new ResourceLocation(MOD_ID, path);
    }
}
