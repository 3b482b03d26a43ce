/*
 * Tests that the notebook's pages follow the world's progression stage. Before any progress the
 * pages include the start and status but not diamonds. Advancing to the first-diamond stage adds
 * that page while later ones stay hidden.
 */
package com.norvinor.mod.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class NotebookScreenTest {

    @Test
    void theNotebookOpensOnThePagesItsStageSelects() {
        Start game = Play.boot();
        Play.passGate(game);
        List<String> early = read(game);
        assertTrue(early.contains("The Start") && early.contains("Status"), "" + early);
        assertFalse(early.contains("Diamonds"));

        WorldProgression.get(game.server().m_129783_()).advanceTo(Stage.FIRST_DIAMOND);
        List<String> later = read(game);
        assertTrue(later.contains("Diamonds"), "" + later);
        assertFalse(later.contains("After the Fight"));
    }

    /** Uses the notebook and turns every page once; returns all that was drawn. */
    private static List<String> read(Start game) {
        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NOTEBOOK.get()));
        game.use();
        game.tick(1);
        assertTrue(game.screen().startsWith("La Peace's Notebook"), game.screen());
        List<String> seen = new ArrayList<>(game.client().drawn());
        // At most 40 pages are turned, so the loop ends even if the setup-video page never shows;
        // reaching that page stops the turning early.
        for (int i = 0; i < 40; i++) {
            game.click(">");
            game.tick(1);
            seen.addAll(game.client().drawn());
            if (game.screen().contains("[Watch the setup video]")) break;
        }
        // Closing the notebook leaves the second read to start from a closed screen, since read
        // runs twice in one test.
        assertTrue(game.click("Close"));
        return seen;
    }
}
