package com.norvinor.mod.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.progression.PlayerData;
import com.norvinor.mod.registry.ModEntities;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import standin.host.Start;

class KaiOrdersTest {

    @Test
    void spokenOrdersAndTheModelsTagMoveKai() {
        Start game = Play.withAi();
        Play.passGate(game);
        ServerPlayer p = game.player();
        NorviNorEntity kai = Play.kaiOut(game);
        // A friendly Kai: she does not blink around the player or vanish while taking orders.
        kai.setHappiness(0.5F);

        // Each order waits for her answer, so a late answer's tag cannot undo the next order.
        Play.reply(game, () -> game.chat("kai, go to 12 64 8"), "<La Peace>");
        Play.until(game, () -> kai.m_20238_(new Vec3(12.5, 64, 8.5)) < 2, 600);
        Play.reply(game, () -> game.chat("kai, come here"), "<La Peace>");
        Play.until(game, () -> kai.m_20270_(p) < 2.5, 600);

        Play.reply(game, () -> game.chat("kai, look north"), "<La Peace>");
        Play.until(game, () -> kai.m_20154_().f_82481_ < -0.9, 40);

        // Told to stay, she stays while the player walks off.
        Play.reply(game, () -> game.chat("stay"), "<La Peace>");
        Vec3 at = kai.m_20182_();
        game.moveTo(0.5, 64, -15.5);
        game.tick(100);
        assertTrue(kai.m_20182_().m_82557_(at) < 0.25, "moved to " + kai.m_20182_());

        // Words with no order of their own: the model's trailing tag brings her, and is not said.
        String line = Play.reply(game, () -> game.chat("kai, will you come along"), "<La Peace>");
        assertFalse(line.contains("[COME]"), line);
        Play.until(game, () -> kai.m_20270_(p) < 2.5, 600);

        Play.reply(game, () -> game.chat("stay"), "<La Peace>");
        game.moveTo(0.5, 64, 15.5);
        Play.reply(game, () -> game.chat("kai, follow me"), "<La Peace>");
        Play.until(game, () -> kai.m_20270_(p) < 2.5, 600);

        game.chat("kai, remember this is my home: 6 64 -20");
        Play.awhile(game, () -> new BlockPos(6, 64, -20).equals(PlayerData.home(p)), 10);
    }

    @Test
    void wordsAndTagsMapOntoOrders() {
        Start game = Play.boot();
        ServerPlayer p = game.player();
        // A Kai for the rules only, never added to the level.
        NorviNorEntity kai = ModEntities.LA_PEACE.get().m_20615_(p.m_284548_());
        kai.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());

        assertTrue(KaiOrders.isRequest("Follow me!"));
        assertEquals(KaiOrders.Kind.COME, KaiOrders.understand(p, kai, "Follow me!").kind());
        assertFalse(KaiOrders.isRequest("what a nice day"));

        assertEquals(KaiOrders.Kind.STAY, KaiOrders.understand(p, kai, "Stop!").kind());
        // A movement verb cancels a stay.
        assertEquals(KaiOrders.Kind.COME, KaiOrders.understand(p, kai, "don't move, no wait, come here").kind());
        KaiOrders.Plan look = KaiOrders.understand(p, kai, "look north east");
        assertEquals(Direction.EAST, look.direction());
        assertEquals(KaiOrders.Kind.LOOK_PLAYER, KaiOrders.understand(p, kai, "look at me").kind());
        // A walking verb with a direction sends her 16 blocks that way, unless said about the speaker.
        assertEquals(kai.m_20183_().m_5484_(Direction.NORTH, 16), KaiOrders.understand(p, kai, "go north").place());
        assertEquals(KaiOrders.Kind.NONE, KaiOrders.understand(p, kai, "i go north").kind());
        assertEquals(new BlockPos(100, 64, -200), KaiOrders.understand(p, kai, "go to 100, 64 -200").place());

        // Hands and building refuse with a note for the model.
        KaiOrders.Plan empty = KaiOrders.understand(p, kai, "take this");
        assertEquals(KaiOrders.Kind.NONE, empty.kind());
        assertTrue(empty.note().contains("hands are empty"), empty.note());
        KaiOrders.Plan house = KaiOrders.understand(p, kai, "build me a small house");
        assertTrue(house.kind() == KaiOrders.Kind.NONE && house.note().contains("Ask them for"), house.note());

        // Coordinates said soon after the house was mentioned become home; with a verb they do not.
        KaiOrders.understand(p, kai, "where is my house?");
        KaiOrders.understand(p, kai, "120 64 -40");
        KaiOrders.understand(p, kai, "go to 130 64 -40");
        assertEquals(new BlockPos(120, 64, -40), PlayerData.home(p));
        KaiOrders.Plan home = KaiOrders.understand(p, kai, "go home");
        assertTrue(home.kind() == KaiOrders.Kind.GO && home.enter() && home.place().equals(new BlockPos(120, 64, -40)));

        // The first tag is the plan; every tag leaves the words; far or bad tags do nothing.
        KaiOrders.Split split = KaiOrders.split("Sure [LOOK east] ok [GO 1 2 3]", p, kai);
        assertEquals("Sure ok", split.spoken());
        assertEquals(Direction.EAST, split.plan().direction());
        assertNull(KaiOrders.split("I am [GOING] now", p, kai).plan());
        assertNull(KaiOrders.split("Off I go [GO 9000 64 0]", p, kai).plan());
        assertEquals(KaiOrders.Kind.GO, KaiOrders.split("Home [GO home]", p, kai).plan().kind());
    }
}
