/*
 * Checks that a game resumes after a restart in the same folder. The test runs main in a separate
 * JVM with norvinor.gameDir set and waits up to three minutes for it to play a first session and
 * exit with 0. It then boots in its own JVM and checks the saved state. The stage, the corruption,
 * the diamond left lying, Kai's pack, her happiness, her boss state and her health must all be
 * restored. Exactly one notebook must be in the inventory, and no "You received" message may
 * appear.
 */
package com.norvinor.mod.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.ai.KaiHands;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.registry.ModItems;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class SavedGameTest {

    /** The first game, in a JVM of its own: the gate passed, the notebook given, a diamond mined and left lying, Kai let out with a stack, made the boss and hit, quit. */
    public static void main(String[] args) {
        Start game = Start.boot();
        Play.passGate(game);
        BlockPos at = game.player().m_20183_().m_7918_(2, 0, 0);
        game.player().m_284548_().m_46597_(at, Blocks.f_50089_.m_49966_());
        // Breaking the block leaves the item that the second start must find lying on the ground.
        // The corruption checked there is exactly one corruptionPerDiamond.
        game.breakBlock(at);
        // The player steps away and leaves the diamond lying.
        game.moveTo(game.player().m_20185_() - 8, game.player().m_20186_(), game.player().m_20189_());
        NorviNorEntity kai = Play.kaiOut(game);
        game.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 16));
        game.chat("kai, take these");
        // The main hand must empty within 10, meaning Kai has taken the 16 cobblestone that the
        // second start expects in her pack.
        Play.until(game, () -> game.player().m_21205_().m_41619_(), 10);
        kai.becomeBoss();
        // The 90 set here matches the gap of 300 - 210 = 90 that the second start checks between
        // Kai's m_21233_ and m_21223_ after the attack.
        game.player().m_21051_(Attributes.f_22281_).m_22100_(90);
        game.attack(kai);
        // The happiness is set after the hit, so 0.3 is the value that must be saved.
        kai.setHappiness(0.3F);
        game.stop();
        // Exiting with 0 gives the parent the exit code it requires.
        System.exit(0);
    }

    @Test
    void aSecondStartInTheSameGameFolderGoesOnWithTheStoryTheInventoryAndKai() throws Exception {
        Path dir = Play.gameDir();
        File log = dir.resolve("first-game.log").toFile();
        // The child runs this class's main with the same java binary and classpath. Its output and
        // errors go to first-game.log in the game folder, which is named in the failure message.
        Process first = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dnorvinor.gameDir=" + dir, "-cp", System.getProperty("java.class.path"), SavedGameTest.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        boolean done = first.waitFor(3, TimeUnit.MINUTES);
        // waitFor returns false on a timeout, and destroyForcibly then ends a hung child. Thanks
        // to &&, exitValue is read only when the child has finished, because it cannot be read
        // from a running process.
        first.destroyForcibly();
        assertTrue(done && first.exitValue() == 0, "the first game failed, see " + log);

        Start game = Start.boot();
        WorldProgression wp = WorldProgression.get(game.player().m_284548_());
        assertEquals(Stage.BOSS_ENCOUNTER, wp.stage());
        assertEquals(NorviNorConfig.C.corruptionPerDiamond.get(), wp.corruption());
        List<NorviNorEntity> kais = new ArrayList<>();
        List<ItemStack> dropped = new ArrayList<>();
        game.player().m_284548_().getAllEntities().forEach(e -> {
            if (e instanceof NorviNorEntity k) kais.add(k);
            if (e instanceof ItemEntity item) dropped.add(item.m_32055_());
        });
        // The mined diamond still lies where it fell.
        assertTrue(dropped.stream().anyMatch(s -> s.m_150930_(Items.f_42415_)), dropped.toString());
        // Only one Kai may be found, so reloading does not duplicate her.
        assertEquals(1, kais.size());
        assertEquals("16 cobblestone", KaiHands.describe(kais.get(0).pack()));
        assertEquals(0.3F, kais.get(0).getHappiness());
        // Still the boss, with the health and max health she had at the stop.
        assertTrue(kais.get(0).isBoss());
        assertEquals(210F, kais.get(0).m_21223_());
        assertEquals(300F, kais.get(0).m_21233_());
        // 120 ticks give any first-join handling time to run before the inventory is counted.
        // Slots 0 to 40 are scanned, and exactly one notebook must be there.
        game.tick(120);
        int notebooks = 0;
        for (int i = 0; i < 41; i++) {
            if (game.player().m_150109_().m_8020_(i).m_150930_(ModItems.NOTEBOOK.get())) notebooks++;
        }
        assertEquals(1, notebooks);
        assertTrue(game.player().received().stream().noneMatch(l -> l.contains("You received")), game.player().received().toString());
    }
}
