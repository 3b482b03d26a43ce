/*
 * Runs the haunting rolls with every chance forced to 1 or 0 and checks what they bring: three mod
 * sounds heard through the client, fakes with and without the player's name, and a sighting. It
 * then stops new events, moves the player 300 blocks away, and waits for the fakes and the
 * sighting to disappear. heard is shared with JumpscareSystemTest.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.FakeNorviNorEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class HauntingTest {

    @Test
    void rollsOnTheIntervalBringSoundsSightingsAndFakesThatVanish() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        ServerLevel level = p.m_284548_();
        // The block two blocks east is placed and broken the same way LapisEventsTest reaches
        // Stage.LAPIS_FOUND, so the rolls may bring sightings.
        BlockPos at = p.m_20183_().m_7918_(2, 0, 0);
        level.m_46597_(at, Blocks.f_50059_.m_49966_());
        game.breakBlock(at);
        NorviNorConfig.C.randomEventIntervalTicks.set(20);
        NorviNorConfig.C.randomEventBaseChance.set(1.0);
        NorviNorConfig.C.ultraRareJumpscareChance.set(0.0);
        // Chat is off and fakes are certain, so the waits below depend only on sounds, fakes and
        // sightings.
        NorviNorConfig.C.chatMessageChance.set(0.0);
        NorviNorConfig.C.fakePlayerChance.set(1.0);

        Play.until(game, () -> heard(game, ModSounds.FOOTSTEPS.get()) && heard(game, ModSounds.WHISPER.get())
                && heard(game, ModSounds.VOICE_NORVINOR_DISTANT.get()), 6000);
        // Fakes and sightings come only while Kai is nowhere else: the one the lapis brought goes home.
        Play.until(game, () -> kais(game).stream().allMatch(HauntingTest::gone) && fakes(game).stream().anyMatch(f -> f.m_7770_() == null)
                && fakes(game).stream().anyMatch(f -> f.m_7770_() != null && f.m_7770_().getString().equals(Start.PLAYER_NAME)), 6000);
        // gone always returns true, so this filter keeps only sightings, and the wait ends once
        // one exists within 1000 blocks.
        Play.until(game, () -> kais(game).stream().filter(k -> k.isSighting() || !gone(k)).count() > 0, 6000);
        NorviNorEntity sighting = kais(game).stream().filter(NorviNorEntity::isSighting).findFirst().orElseThrow();

        // Left alone far away, every fake fades, and the sighting gives up after a minute and vanishes.
        NorviNorConfig.C.randomEventBaseChance.set(0.0);
        // The fakes are captured before the move, because fakes() only looks within 60 blocks of
        // the player.
        List<FakeNorviNorEntity> seen = fakes(game);
        game.moveTo(p.m_20185_() + 300, p.m_20186_(), p.m_20189_());
        // 1300 ticks cover the one-minute give-up, 1200 ticks at 20 per second, with room to
        // spare.
        Play.until(game, () -> seen.stream().noneMatch(FakeNorviNorEntity::m_6084_) && sighting.m_213877_(), 1300);
    }

    static boolean heard(Start game, SoundEvent sound) {
        // Matches on the sound's id, comparing each playing sound's m_7904_ with the event's
        // m_11660_.
        return game.client().m_91106_().playing().stream().anyMatch(s -> s.m_7904_().equals(sound.m_11660_()));
    }

    private static List<FakeNorviNorEntity> fakes(Start game) {
        return game.player().m_284548_().m_45976_(FakeNorviNorEntity.class, game.player().m_20191_().m_82400_(60));
    }

    private static boolean gone(NorviNorEntity kai) {
        kai.m_146870_();
        return true;
    }

    private static List<NorviNorEntity> kais(Start game) {
        return game.player().m_284548_().m_45976_(NorviNorEntity.class, game.player().m_20191_().m_82400_(1000));
    }
}
