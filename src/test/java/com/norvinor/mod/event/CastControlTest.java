package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.registry.ModItems;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.host.Start;

class CastControlTest {

    private static List<NorviNorEntity> kais(ServerPlayer p) {
        return p.m_284548_().m_45976_(NorviNorEntity.class, p.m_20191_().m_82400_(200));
    }

    private static List<SpeedEntity> speeds(ServerPlayer p) {
        return p.m_284548_().m_45976_(SpeedEntity.class, p.m_20191_().m_82400_(200));
    }

    @Test
    void kaiAndSpeedAreCalledPocketedAndLetOutOneOfEach() {
        Start game = Play.withAi();
        Play.passGate(game);
        ServerPlayer p = game.player();

        // "la peace" calls Kai; she answers, then hops into the pocket and answers from there.
        Play.reply(game, () -> game.chat("la peace"), "<La Peace>");
        assertEquals(1, kais(p).size());
        Play.reply(game, () -> {}, "La Peace hops into your pocket");
        assertTrue(kais(p).isEmpty());
        String pocket = Play.reply(game, () -> game.chat("la peace, where is the fountain"), "[La Peace, from your pocket]");
        assertTrue(pocket.contains("fountain"), pocket);

        // Using the carried item on the ground lets her out; a second one is refused while she is out.
        NorviNorEntity kai = Play.letOut(game);
        assertFalse(CastControl.carries(p));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CARRIED_LA_PEACE.get()));
        Play.reply(game, () -> game.useOn(p.m_20183_().m_7918_(2, -1, 0), net.minecraft.core.Direction.UP), "La Peace is already out");
        assertEquals(List.of(kai), kais(p));

        // Far away in the same level, "la peace" makes her walk back instead of making another.
        kai.m_6021_(0.5, 64, 60.5);
        game.chat("la peace");
        Play.until(game, () -> kai.m_20270_(p) < 4, 1200);
        assertEquals(List.of(kai), kais(p));

        // "speed" brings Speed, once.
        Play.reply(game, () -> game.chat("speed"), "<Speed>");
        game.chat("speed");
        game.tick(40);
        assertEquals(1, speeds(p).size());

        // A second Speed or Kai anywhere is removed within a second: the one nearest a player stays,
        // and a sitting Kai outranks a standing one.
        SpeedEntity speed = speeds(p).get(0);
        var level = p.m_284548_();
        SpeedEntity far = ModEntities.SPEED.get().m_20615_(level);
        far.m_6034_(90, 64, 0);
        NorviNorEntity sitting = ModEntities.LA_PEACE.get().m_20615_(level);
        sitting.m_6034_(120, 64, 5);
        sitting.setSitting(true);
        level.m_7967_(far);
        level.m_7967_(sitting);
        game.tick(21);
        assertEquals(List.of(speed), speeds(p));
        assertEquals(List.of(sitting), kais(p));
    }
}
