/*
 * Issues the erupt command and checks that the first NorviNorEntity within 16 blocks becomes
 * ENRAGED, with m_5448_ returning the SpeedEntity found nearby. It then checks that a
 * DumbbellEntity appears within 32 blocks inside 40 ticks. get(0) throws if either list is empty,
 * which also ends the test.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.DumbbellEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.entity.SpeedEntity;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class RagebaitTest {

    @Test
    void kaiEruptsThrowsDumbbellsAtSpeed() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        game.command("/norvinor event erupt");
        Play.until(game, () -> p.received().contains("[actionbar] La Peace erupts!"), 20);
        NorviNorEntity kai = p.m_284548_().m_45976_(NorviNorEntity.class, p.m_20191_().m_82400_(16)).get(0);
        SpeedEntity speed = p.m_284548_().m_45976_(SpeedEntity.class, p.m_20191_().m_82400_(16)).get(0);
        assertEquals(NorviNorMood.ENRAGED, kai.getMood());
        assertEquals(speed, kai.m_5448_());
        Play.until(game, () -> !p.m_284548_().m_45976_(DumbbellEntity.class, p.m_20191_().m_82400_(32)).isEmpty(), 40);
    }
}
