/*
 * Boots the game and checks what client setup registered: entity renderers, extra models, the five
 * GUI overlays in order, the voice keys and both local voice folders. It then adds Kai and the
 * Lapis Dragon beside the player and checks what a single frame renders, and checks that server
 * chat reaches the client's chat list.
 */
package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.Play;
import com.norvinor.mod.client.voice.LocalVoices;
import com.norvinor.mod.client.voice.VoiceKeybind;
import com.norvinor.mod.entity.LapisDragonEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.registry.ModEntities;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class ClientSetupTest {

    @Test
    void clientSetupRegistersWhatTheClientDrawsAndHears() {
        Start game = Play.boot();
        Minecraft mc = game.client();
        assertTrue(EntityRenderers.providers().keySet().containsAll(List.of(ModEntities.LA_PEACE.get(),
                ModEntities.FAKE_LA_PEACE.get(), ModEntities.SPEED.get(), ModEntities.LAPIS_DRAGON.get(), EntityType.f_20565_,
                ModEntities.SEAT.get(), ModEntities.DUMBBELL.get(), ModEntities.LAPIS_CRYSTAL.get(), ModEntities.LA_PEACE_ENDERMAN.get())));
        assertTrue(mc.m_91304_().additional().containsAll(List.of(NorviNorMod.id("entity/dumbbell"), NorviNorMod.id("entity/speed_rage"))));
        // List.copyOf keeps the map's iteration order, so this also pins the order the overlays
        // are registered in.
        assertEquals(List.of("horror", "voice", "mood", "calculator", "speedrun"), List.copyOf(mc.guiOverlays().keySet()));
        assertTrue(mc.f_91066_.keyMappings.containsAll(List.of(VoiceKeybind.TALK, VoiceKeybind.SETTINGS)));
        assertTrue(Files.isDirectory(LocalVoices.folder(false)) && Files.isDirectory(LocalVoices.folder(true)));

        // Kai next to the player goes through his renderer in a frame.
        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(game.player().m_9236_());
        kai.m_6034_(game.player().m_20185_() + 3, game.player().m_20186_(), game.player().m_20189_());
        game.player().m_9236_().m_7967_(kai);
        game.tick(1);
        // With only Kai added, one frame's render count must be 1.
        assertEquals(1, mc.renderFrame(0F));

        // The Lapis Dragon dying is drawn in its own skin alone, the body decal over the explosion too.
        LapisDragonEntity dragon = ModEntities.LAPIS_DRAGON.get().m_20615_(game.player().m_9236_());
        dragon.m_6034_(game.player().m_20185_() - 8, game.player().m_20186_(), game.player().m_20189_());
        game.player().m_9236_().m_7967_(dragon);
        dragon.m_21153_(0F);
        // With the dragon added beside Kai the count rises to 2.
        assertEquals(2, mc.renderFrame(0F));
        assertTrue(mc.layers().contains("RenderType[dissolve_decal:norvinor:textures/entity/lapis_dragon/dragon.png]"), "" + mc.layers());
        // No layer may use the vanilla ender dragon texture, so the dragon's own skin is the only
        // one drawn.
        assertTrue(mc.layers().stream().noneMatch(l -> l.contains("minecraft:textures/entity/enderdragon")), "" + mc.layers());
        dragon.m_146870_();

        // What the server says to the player reaches the client's chat.
        game.chat("hello");
        // The client shows the player's own chat line in the usual angle-bracket form.
        assertTrue(mc.chat().stream().anyMatch(c -> c.getString().equals("<Player> hello")));
    }
}
