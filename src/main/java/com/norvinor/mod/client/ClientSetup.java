/*
 * Client-only handlers on the mod event bus that run once during loading. They bind renderers to
 * the mod's entity types, including two vanilla types. They register extra models so they are
 * loaded and baked even though no block or item refers to them. They queue the fml.toml preference
 * and a voice-clip folder scan, then log the counts. Finally they add five HUD overlays drawn
 * above all vanilla ones.
 */
package com.norvinor.mod.client;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.gui.CalculatorOverlay;
import com.norvinor.mod.client.gui.HorrorOverlay;
import com.norvinor.mod.client.gui.MoodBarOverlay;
import com.norvinor.mod.client.gui.SpeedrunOverlay;
import com.norvinor.mod.client.gui.VoiceOverlay;
import com.norvinor.mod.client.renderer.DumbbellRenderer;
import com.norvinor.mod.client.renderer.FakeNorviNorRenderer;
import com.norvinor.mod.client.renderer.NorviNorRenderer;
import com.norvinor.mod.client.renderer.LapisCrystalRenderer;
import com.norvinor.mod.client.renderer.LapisDragonRenderer;
import com.norvinor.mod.client.renderer.SpeedRenderer;
import com.norvinor.mod.client.voice.LocalVoices;
import com.norvinor.mod.entity.NorviNorFace;
import com.norvinor.mod.registry.ModEntities;

import net.minecraft.client.renderer.entity.EndermanRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only wiring on the mod bus.
 */
@Mod.EventBusSubscriber(modid = "norvinor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup
{
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        event.registerEntityRenderer(ModEntities.LA_PEACE.get(), NorviNorRenderer::new);
        event.registerEntityRenderer(ModEntities.FAKE_LA_PEACE.get(), FakeNorviNorRenderer::new);
        event.registerEntityRenderer(ModEntities.SPEED.get(), SpeedRenderer::new);
        // The dragon and crystal renderers come from provider() factories, unlike the constructor
        // references used elsewhere.
        event.registerEntityRenderer(ModEntities.LAPIS_DRAGON.get(), LapisDragonRenderer.provider());
        // A vanilla entity type also gets the lapis dragon renderer, built straight from its
        // constructor.
        event.registerEntityRenderer(EntityType.f_20565_, LapisDragonRenderer::new);
        // The seat gets NoopRenderer, so it exists in the world but draws nothing.
        event.registerEntityRenderer(ModEntities.SEAT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.DUMBBELL.get(), DumbbellRenderer::new);
        event.registerEntityRenderer(ModEntities.LAPIS_CRYSTAL.get(), LapisCrystalRenderer.provider());
        // Drawn with the vanilla enderman renderer.
        event.registerEntityRenderer(ModEntities.LA_PEACE_ENDERMAN.get(), EndermanRenderer::new);
    }

    @SubscribeEvent
    public static void registerExtraModels(ModelEvent.RegisterAdditional event)
    {
        // One model per face value, named by its variant and resolved through
        // NorviNorRenderer.model. Adding a face constant needs its model file under that name.
        for (NorviNorFace face : NorviNorFace.values())
        {
            event.register(NorviNorRenderer.model(face.variantName()));
        }
        // These two models are resolved the same way as the faces. The later ones use plain ids
        // under entity/ built by NorviNorMod.id.
        event.register(NorviNorRenderer.model("shadow"));
        event.register(NorviNorRenderer.model("statue"));
        event.register(NorviNorMod.id("entity/dumbbell"));
        event.register(NorviNorMod.id("entity/belt"));
        event.register(NorviNorMod.id("entity/speed_calm"));
        event.register(NorviNorMod.id("entity/speed_rage"));
        event.register(NorviNorMod.id("entity/speed_angry"));
        event.register(NorviNorMod.id("entity/speed_sad"));
        event.register(NorviNorMod.id("entity/speed_happy"));
    }

    @SubscribeEvent
    public static void prepareVoiceFolders(FMLClientSetupEvent event)
    {
        // enqueueWork defers the lambda to the main thread, after the parallel setup stage.
        event.enqueueWork(() ->
        {
            // This edits fml.toml, which is read at startup, so the result applies only from the
            // next launch.
            ForgeLoadingScreen.applyPreference();
            LocalVoices.rescan();
            // The boolean picks the voice set: false is Kai's folder and true is Speed's, matching
            // isSpeed in ClientHooks.
            NorviNorMod.LOG.info("Voice clips: {} for Kai in {}, {} for Speed in {}",
                LocalVoices.count(false), LocalVoices.folder(false),
                LocalVoices.count(true), LocalVoices.folder(true));
        });
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event)
    {
        // Drawn above every vanilla overlay.
        event.registerAboveAll("horror", new HorrorOverlay());
        // All five overlays are registered above everything else. Their names must be unique
        // within this mod.
        event.registerAboveAll("voice", new VoiceOverlay());
        event.registerAboveAll("mood", new MoodBarOverlay());
        event.registerAboveAll("calculator", new CalculatorOverlay());
        event.registerAboveAll("speedrun", new SpeedrunOverlay());
    }
}
