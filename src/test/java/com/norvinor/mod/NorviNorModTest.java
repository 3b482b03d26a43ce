/*
 * Boots the game once and checks what loading the mod left in place: registry entries for an item
 * and a block, a sound, a creative tab, the DefaultAttributes check for two entity types, and the
 * common config file on disk. Two ticks later the client must be showing the YouTube gate screen.
 */
package com.norvinor.mod;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.client.gui.YouTubeGateScreen;
import com.norvinor.mod.registry.ModCreativeTabs;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModSounds;

import java.nio.file.Files;

import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class NorviNorModTest {

    @Test
    void loadingRegistersContentConfigChannelAndHandlers() {
        // Play.boot gives this boot a fresh temporary game folder first, so the config file
        // checked below comes from this boot and not from an earlier run.
        Start game = Play.boot();

        assertNotNull(ForgeRegistries.ITEMS.getValue(NorviNorMod.id("notebook")));
        assertNotNull(ForgeRegistries.BLOCKS.getValue(NorviNorMod.id("la_peace_portal")));
        assertNotNull(ModSounds.VOICE_NORVINOR.get());
        assertNotNull(ModCreativeTabs.TAB.get());
        assertTrue(DefaultAttributes.m_22301_(ModEntities.LA_PEACE.get()));
        assertTrue(DefaultAttributes.m_22301_(ModEntities.SPEED.get()));
        assertTrue(Files.isRegularFile(FMLPaths.CONFIGDIR.get().resolve("norvinor-common.toml")));
        // The login handler sent the gate packet over the channel, and the client opened it.
        game.tick(2);
        assertInstanceOf(YouTubeGateScreen.class, game.client().f_91080_);
    }
}
