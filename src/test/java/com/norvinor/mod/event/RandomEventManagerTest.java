/*
 * Plays the shrine story from one diamond to the boss's defeat. Corruption per diamond is raised
 * to 50, so a single break reaches GUIDANCE_AVAILABLE. The notebook records the shrine and moves
 * the stage to COORDS_GIVEN, and walking near the shrine with the entity from Play.kaiOut starts
 * BOSS_ENCOUNTER. The boss's hit is checked against its diamond bonus, then it is beaten down
 * while every phase it reports is recorded. The final checks cover corruption, peace and the
 * diamond rule.
 */
package com.norvinor.mod.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModItems;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class RandomEventManagerTest {

    @Test
    void theShrineBossFightsInPhasesAndItsDefeatBringsPeace() {
        Start game = Play.boot();
        Play.passGate(game);
        NorviNorConfig.C.corruptionPerDiamond.set(50);
        ServerLevel level = game.player().m_284548_();
        WorldProgression wp = WorldProgression.get(level);

        // One diamond worth half the corruption: hostile and guidance, in order.
        BlockPos ore = game.player().m_20183_().m_7918_(2, 0, 0);
        level.m_46597_(ore, Blocks.f_50089_.m_49966_());
        game.breakBlock(ore);
        assertEquals(Stage.GUIDANCE_AVAILABLE, wp.stage());

        // The notebook gives the shrine; walking there brings the boss.
        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NOTEBOOK.get()));
        game.use();
        BlockPos shrine = wp.shrinePos();
        assertNotNull(shrine);
        assertEquals(Stage.COORDS_GIVEN, wp.stage());
        // Kai comes along, so the player already sees her when she turns into the boss.
        NorviNorEntity kai = Play.kaiOut(game);
        // The player stands 16 blocks east of the shrine, at the surface height the heightmap
        // gives for that column. The entity stands 2 blocks further east.
        int x = shrine.m_123341_() + 16, z = shrine.m_123343_(), y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        game.moveTo(x + 0.5, y, z + 0.5);
        kai.m_6021_(x + 2.5, y, z + 0.5);
        Play.until(game, () -> wp.stage() == Stage.BOSS_ENCOUNTER, 400);
        assertTrue(game.player().received().contains("[title] LA PEACE"));
        assertTrue(kai.isBoss());
        assertTrue(game.player().received().contains("[bossbar] La Peace"), "" + game.player().received());
        NorviNorEntity boss = level.m_6443_(NorviNorEntity.class, game.player().m_20191_().m_82400_(64),
                NorviNorEntity::isBoss).get(0);

        // While the player carries diamonds, her hit on a mob adds the diamond bonus to her own damage.
        Zombie zombie = EntityType.ZOMBIE.m_20615_(level);
        // The zombie gets 100 of attribute f_22276_ and 100 health, so the damage it takes can be
        // read as 100 minus what remains.
        zombie.m_21557_(true);
        zombie.m_21051_(Attributes.f_22276_).m_22100_(100);
        zombie.m_21153_(100F);
        zombie.m_6034_(boss.m_20185_() + 1, boss.m_20186_(), boss.m_20189_());
        level.m_7967_(zombie);
        // Slot 35 holds 16 of Items.f_42415_ only for the measurement, and it is emptied right
        // after the hit.
        game.player().m_150109_().m_6836_(35, new ItemStack(Items.f_42415_, 16));
        // Both values are read before the hit. With, say, hit 7 and bonus 3, the zombie must end
        // at 90 health, within 0.01.
        float bonus = (float) boss.diamondAggressionBonus();
        float hit = (float) boss.m_21133_(Attributes.f_22281_);
        boss.m_7327_(zombie);
        game.player().m_150109_().m_6836_(35, ItemStack.f_41583_);
        assertTrue(bonus > 0);
        assertEquals(bonus + hit, 100F - zombie.m_21223_(), 0.01F);
        zombie.m_146870_();

        // Five phases across its health.
        game.player().m_21051_(Attributes.f_22281_).m_22100_(60);
        // A TreeSet keeps each phase once, so the check is on which phases appeared, not how
        // often.
        Set<Integer> phases = new TreeSet<>();
        while (boss.m_6084_()) {
            phases.add(boss.getPhase());
            // Health goes back to m_21233_ before every attack, so the player lasts through every
            // round of the loop.
            game.player().m_21153_(game.player().m_21233_());
            game.attack(boss);
            game.tick(12);
        }
        assertEquals(Set.of(1, 2, 3, 4, 5), phases);
        assertTrue(wp.bossDefeated());
        assertEquals(0, wp.corruption());
        assertTrue(wp.isPeaceful());
        // The title can arrive up to 220 ticks after the defeat, and the stage is read only after
        // it does.
        Play.until(game, () -> game.player().received().contains("[title] Burn the diamonds."), 220);
        assertEquals(Stage.DIAMOND_RULE_KNOWN, wp.stage());
    }
}
