/*
 * Checks that lapis dropped toward the La Peace entity counts toward the TRUE_PEACE ending. Thirty
 * are given first. Then every other condition is set by hand, so allMissionsDone holds while the
 * ending stays NONE. Giving 34 more brings the total to 64, and the next arrival in HEAVEN grants
 * TRUE_PEACE.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.progression.Ending;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.worldgen.NorviNorDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class LapisGiftEventsTest {

    @Test
    void lapisGivenToLaPeaceCountsTowardTruePeace() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerLevel level = game.player().m_284548_();
        WorldProgression wp = WorldProgression.get(level);
        // Spawned two blocks along +z from the player, so the give helper has something to face.
        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(level);
        kai.m_7678_(game.player().m_20185_(), game.player().m_20186_(), game.player().m_20189_() + 2, 0, 0);
        level.m_7967_(kai);

        give(game, kai, 30);
        assertEquals(30, wp.lapisOffered());
        assertTrue(game.player().received().contains("[actionbar] La Peace takes the lapis. He is pleased."));

        // Every other condition of true peace holds: the lapis offered still falls short of 64.
        wp.advanceTo(Stage.PEACEFUL_WORLD);
        wp.addDiamondBurned(16);
        ServerLevel overworld = level;
        // Teleporting into each of the three dimensions with m_8999_ is what lets allMissionsDone
        // hold. Every arrival is at height 80.
        for (var dim : java.util.List.of(NorviNorDimensions.LA_PEACE, NorviNorDimensions.LAPIS_WORLD, NorviNorDimensions.HEAVEN)) {
            game.player().m_8999_(game.server().m_129880_(dim), 0.5, 80, 0.5, 0, 0);
        }
        assertTrue(wp.allMissionsDone());
        assertEquals(Ending.NONE, wp.ending());

        // Goes back to the spot two blocks short of the entity along z, where the first give was
        // made.
        game.player().m_8999_(overworld, kai.m_20185_(), kai.m_20186_(), kai.m_20189_() - 2, 0, 0);
        // 30 + 34 = 64, the total that the lines above show is needed.
        give(game, kai, 34);
        // Arriving in HEAVEN is what brings the ending check here.
        game.player().m_8999_(game.server().m_129880_(NorviNorDimensions.HEAVEN), 0.5, 80, 0.5, 0, 0);
        assertEquals(Ending.TRUE_PEACE, wp.ending());
        assertTrue(game.player().received().contains("[title] True Peace"));
    }

    private static void give(Start game, NorviNorEntity kai, int lapis) {
        // The wait compares against the count read before the drop, so it needs exactly lapis
        // more. A partial pickup would run out the 100-tick budget.
        int before = WorldProgression.get(game.player().m_284548_()).lapisOffered();
        game.player().m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, kai.m_146892_());
        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42534_, lapis));
        game.drop();
        Play.until(game, () -> WorldProgression.get(game.player().m_284548_()).lapisOffered() == before + lapis, 100);
    }
}
