/*
 * All tests in the class share one booted game, and each begins with fresh(), which moves the
 * player 300 blocks further along x and restores health. spawn() places an entity relative to the
 * player at the player's height, and corrupt() sets world corruption to a fraction of the
 * configured maximum. Each test ticks the game with Play.until and then checks distances, moods,
 * health or removal. Several tests finish by calling m_146870_ on the creatures they spawned, and
 * the first resets corruption to zero, because the level is shared.
 */
package com.norvinor.mod.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.event.Ragebait;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModEntities;
import com.norvinor.mod.worldgen.NorviNorArena;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

import standin.host.Start;

/** Each creature spawned next to the player, in its own corner of the world, and left to tick. */
class CreaturesTest {

    /**
     * Static, so every test shares this game and player; a test can see state left behind by the
     * tests before it.
     */
    private static final Start game = Play.boot();
    /**
     * Grows by 300 on each fresh() call, so the n-th call puts the player at x = 300n + 0.5.
     */
    private static int corner;

    /** Puts the player in a fresh spot of the overworld, full of health, and returns the level. */
    private static ServerLevel fresh() {
        ServerPlayer p = game.player();
        corner += 300;
        game.moveTo(corner + 0.5, p.m_20186_(), 0.5);
        p.m_21153_(p.m_21233_());
        game.tick(20);
        return p.m_284548_();
    }

    private static <T extends Entity> T spawn(EntityType<T> type, double dx, double dz) {
        ServerPlayer p = game.player();
        T e = type.m_20615_(p.m_284548_());
        e.m_7678_(p.m_20185_() + dx, p.m_20186_(), p.m_20189_() + dz, 0, 0);
        p.m_284548_().m_7967_(e);
        return e;
    }

    private static void corrupt(ServerLevel level, float fraction) {
        WorldProgression w = WorldProgression.get(level);
        // Cleared first so the value is set rather than added to: with a maximum of 100, a
        // fraction of 0.6 gives exactly 60, whatever was there before.
        w.clearCorruption();
        w.addCorruption(Math.round(fraction * NorviNorConfig.C.corruptionMax.get()));
    }

    @Test
    void laPeaceFollowsAFriendStalksWhenSuspiciousAndAttacksWhenAngry() {
        ServerLevel level = fresh();
        ServerPlayer p = game.player();
        NorviNorEntity kai = spawn(ModEntities.LA_PEACE.get(), 0, 20);
        kai.setHappiness(0.5F);
        // Kai starts 20 blocks away along z; at happiness 0.5 she must come within 7 blocks within
        // 600 ticks.
        Play.until(game, () -> kai.m_20270_(p) < 7, 600);

        kai.setHappiness(0F);
        // The player is moved 25 blocks from Kai along z, toward lower z.
        game.moveTo(p.m_20185_(), p.m_20186_(), kai.m_20189_() - 25);
        corrupt(level, 0.4F);
        // The player looks at a point 60 blocks past Kai in the negative z direction, which is
        // away from her, so she can stalk unseen until she is SUSPICIOUS and within 12 blocks.
        p.m_7618_(EntityAnchorArgument.Anchor.EYES, kai.m_20182_().m_82520_(0, 0, -60));
        Play.until(game, () -> kai.getMood() == NorviNorMood.SUSPICIOUS && kai.m_20270_(p) < 12, 800);

        // With happiness at zero, raising corruption to 0.6 must make her ANGRY with red eyes
        // within 60 ticks, and her attack must then lower the player's health within 600 ticks.
        corrupt(level, 0.6F);
        Play.until(game, () -> kai.getMood() == NorviNorMood.ANGRY && kai.hasRedEyes(), 60);
        Play.until(game, () -> p.m_21223_() < p.m_21233_(), 600);
        corrupt(level, 0F);
        kai.m_146870_();
    }

    @Test
    void speedRunsAfterThePlayerAndKeepsToHisMark() {
        fresh();
        ServerPlayer p = game.player();
        // Speed starts 30 blocks away along x and must close to under 10 blocks within 600 ticks.
        SpeedEntity speed = spawn(ModEntities.SPEED.get(), 30, 0);
        Play.until(game, () -> speed.m_20270_(p) < 10, 600);

        // The mark is 12 blocks west and 8 south of the player; the 0.5 offsets below aim at the
        // block's centre, and he must get within 1 block of it horizontally.
        BlockPos mark = p.m_20183_().m_7918_(-12, 0, 8);
        speed.standAt(mark, 600);
        Play.until(game, () -> Math.hypot(speed.m_20185_() - mark.m_123341_() - 0.5, speed.m_20189_() - mark.m_123343_() - 0.5) < 1, 400);
        // After 60 more ticks he must still be more than 10 blocks from the player, showing he
        // stayed at the mark rather than running back.
        game.tick(60);
        assertTrue(speed.m_20270_(p) > 10, "left his mark");
        speed.m_146870_();
    }

    @Test
    void aFakeCreepsUpUnseenAndFadesWhenStaredAtButAStatueStays() {
        fresh();
        ServerPlayer p = game.player();
        // Both share one entity type; only setKind makes the second a statue.
        FakeNorviNorEntity fake = spawn(ModEntities.FAKE_LA_PEACE.get(), 0, 16);
        FakeNorviNorEntity statue = spawn(ModEntities.FAKE_LA_PEACE.get(), 3, 12);
        statue.setKind(FakeNorviNorEntity.KIND_STATUE);
        // The player looks 10 blocks toward negative z, away from both, so the fake can approach
        // unseen until it is within 12 blocks.
        p.m_7618_(EntityAnchorArgument.Anchor.EYES, p.m_146892_().m_82520_(0, 0, -10));
        Play.until(game, () -> fake.m_20270_(p) < 12, 400);

        // Once the player looks straight at the fake's eyes, it must be removed within 200 ticks,
        // while the statue must remain.
        p.m_7618_(EntityAnchorArgument.Anchor.EYES, fake.m_146892_());
        Play.until(game, fake::m_213877_, 200);
        assertFalse(statue.m_213877_());
        statue.m_146870_();
    }

    @Test
    void theLapisDragonHealsFromCrystalsAndComesDownWhenTheyAreBroken() {
        fresh();
        ServerPlayer p = game.player();
        ServerLevel level = p.m_284548_();
        BlockPos o = NorviNorArena.ORIGIN;
        // The player is placed at x 20.5 from the arena origin, at the height the level reports
        // for column x 20, z 0 on the MOTION_BLOCKING heightmap.
        game.moveTo(o.m_123341_() + 20.5, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, 20, 0), 0.5);
        // The crystal sits 10 blocks west at the player's height, and the dragon is placed 10
        // blocks above it with health set to 100; after 40 ticks at least 103 shows it has healed.
        LapisCrystalEntity crystal = new LapisCrystalEntity(level, p.m_20185_() - 10, p.m_20186_(), p.m_20189_());
        level.m_7967_(crystal);
        LapisDragonEntity dragon = spawn(ModEntities.LAPIS_DRAGON.get(), -10, 0);
        dragon.m_6034_(crystal.m_20185_(), p.m_20186_() + 10, crystal.m_20189_());
        dragon.m_21153_(100F);
        game.tick(40);
        assertTrue(dragon.m_21223_() >= 103F, "health " + dragon.m_21223_());

        // The dragon's own blast does not break it; the player's hit does, and the blast hurts him.
        assertFalse(crystal.m_6469_(level.m_269111_().m_269333_(dragon), 1F));
        // The player's attack must break the crystal, and its blast must take some of the player's
        // health.
        assertTrue(game.attack(crystal));
        assertTrue(crystal.m_213877_());
        assertTrue(p.m_21223_() < p.m_21233_(), "the blast missed the player");

        // With the crystal gone, the dragon must enter phase f_31383_ within 1500 ticks and be
        // less than 2 blocks above the player's y.
        Play.until(game, () -> dragon.m_31157_().m_31415_().m_7309_() == EnderDragonPhase.f_31383_, 1500);
        assertTrue(dragon.m_20186_() < p.m_20186_() + 2, "sitting at y " + dragon.m_20186_());
        dragon.m_146870_();
    }

    @Test
    void theLaPeaceEndermanCarriesLapisFightsBackAndDropsIt() {
        ServerLevel level = fresh();
        ServerPlayer p = game.player();
        NorviNorEndermanEntity enderman = ModEntities.LA_PEACE_ENDERMAN.get().m_20615_(level);
        enderman.m_7678_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_(), 0, 0);
        // m_6518_ runs with the NATURAL spawn type before the enderman is added, and the next
        // assertion expects it to be carrying f_50060_ straight away.
        enderman.m_6518_(level, level.m_6436_(enderman.m_20183_()), MobSpawnType.NATURAL, null, null);
        level.m_7967_(enderman);
        assertTrue(enderman.m_32530_().m_60713_(Blocks.f_50060_));
        // Handing it a different block must leave f_50060_ in place.
        enderman.m_32521_(Blocks.f_50069_.m_49966_());
        assertTrue(enderman.m_32530_().m_60713_(Blocks.f_50060_));

        // A single hit must draw a counterattack that lowers the player's health within 200 ticks.
        game.attack(enderman);
        Play.until(game, () -> p.m_21223_() < p.m_21233_(), 200);
        // 100 damage from the player must leave an f_50060_ item within 2 blocks of the enderman's
        // box within 5 ticks.
        enderman.m_6469_(level.m_269111_().m_269333_(p), 100F);
        Play.until(game, () -> level.m_45976_(ItemEntity.class, enderman.m_20191_().m_82400_(2)).stream()
                .anyMatch(i -> i.m_32055_().m_150930_(Blocks.f_50060_.m_5456_())), 5);
    }

    @Test
    void aDumbbellThrownByTheBossHitsThePlayerOnce() {
        ServerLevel level = fresh();
        ServerPlayer p = game.player();
        NorviNorEntity boss = spawn(ModEntities.LA_PEACE.get(), 0, 4);
        // Happiness -0.5 sets the boss up for the throw; the dumbbell is then found within 3
        // blocks of the boss.
        boss.setHappiness(-0.5F);
        Ragebait.throwDumbbell(level, boss, p);
        DumbbellEntity bar = level.m_45976_(DumbbellEntity.class, boss.m_20191_().m_82400_(3)).get(0);
        Play.until(game, bar::m_213877_, 100);
        // Once the dumbbell is removed, health must be exactly the maximum minus 4, so a second
        // hit would fail this check.
        assertEquals(p.m_21233_() - 4F, p.m_21223_(), "the dumbbell hits once, for 4");
        boss.m_146870_();
    }
}
