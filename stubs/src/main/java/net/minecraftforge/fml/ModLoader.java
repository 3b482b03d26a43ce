// Plain stand-in for Forge's mod loader, written for the stand-in's start and tests; not the real class.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads one mod as Forge would: constructs its @Mod class, registers the @Mod.EventBusSubscriber
 * classes of its packages on the FORGE or MOD bus for the running Dist, then runs the mod-bus
 * lifecycle: registration, attribute creation, common setup and, on a client, the client
 * registration events and client setup.
 */
public class ModLoader {
    /** Constructs the mod for {@code dist} and subscribes its annotated classes; returns the mod instance. */
    public static Object constructMod(Class<?> modClass, Dist dist) {
        FMLEnvironment.dist = dist;
        writeFmlConfig();
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod");
        Object instance;
        try {
            instance = modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + mod.value(), e.getCause() != null ? e.getCause() : e);
        }
        for (Class<?> c : classesUnder(modClass)) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(mod.value())) continue;
            if (!Arrays.asList(sub.value()).contains(dist)) continue;
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? getModEventBus() : MinecraftForge.EVENT_BUS;
            bus.register(c);
        }
        return instance;
    }

    /** Forge's own settings file, config/fml.toml, written with its default when missing. */
    private static void writeFmlConfig() {
        Path toml = FMLPaths.CONFIGDIR.get().resolve("fml.toml");
        if (Files.exists(toml)) return;
        try {
            Files.writeString(toml, "# Forge's loader settings\nearlyWindowControl = true\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static IEventBus getModEventBus() {
        return FMLJavaModLoadingContext.get().getModEventBus();
    }

    /** The mod-bus lifecycle in order; each setup event's queued work runs right after it. */
    public static void runSetup() {
        IEventBus modBus = getModEventBus();
        RegisterEvent.postAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runEnqueuedWork();
        if (FMLEnvironment.dist.isClient()) {
            modBus.post(new EntityRenderersEvent.RegisterRenderers(EntityRenderers.providers()));
            modBus.post(new ModelEvent.RegisterAdditional(Minecraft.m_91087_().m_91304_().additional()));
            modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_.keyMappings));
            modBus.post(new RegisterGuiOverlaysEvent(Minecraft.m_91087_().guiOverlays()));
            FMLClientSetupEvent client = new FMLClientSetupEvent();
            modBus.post(client);
            client.runEnqueuedWork();
        }
    }

    /** Every class in the mod class's package and below, from the folder or jar it was loaded from. */
    private static List<Class<?>> classesUnder(Class<?> modClass) {
        String pkg = modClass.getPackageName().replace('.', '/');
        List<Class<?>> found = new ArrayList<>();
        try {
            Path location = Paths.get(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            FileSystem jar = Files.isDirectory(location) ? null : FileSystems.newFileSystem(location);
            try {
                Path root = jar == null ? location : jar.getPath("/");
                Path start = root.resolve(pkg);
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        if (!rel.endsWith(".class") || rel.endsWith("module-info.class")) continue;
                        String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                        try {
                            found.add(Class.forName(name, false, modClass.getClassLoader()));
                        } catch (ClassNotFoundException | LinkageError e) {
                            // A class that cannot be loaded here cannot be a subscriber either.
                        }
                    }
                }
            } finally {
                if (jar != null) jar.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
