package com.norvinor.mod.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.registry.ModItems;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class SavedGameTest {

    /** The first game, in a JVM of its own: the gate passed, the notebook given, a diamond mined, quit. */
    public static void main(String[] args) {
        Start game = Start.boot();
        Play.passGate(game);
        BlockPos at = game.player().m_20183_().m_7918_(2, 0, 0);
        game.player().m_284548_().m_46597_(at, Blocks.f_50089_.m_49966_());
        game.breakBlock(at);
        game.stop();
        System.exit(0);
    }

    @Test
    void aSecondStartInTheSameGameFolderGoesOnWithTheStoryAndTheInventory() throws Exception {
        Path dir = Play.gameDir();
        File log = dir.resolve("first-game.log").toFile();
        Process first = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dnorvinor.gameDir=" + dir, "-cp", System.getProperty("java.class.path"), SavedGameTest.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        boolean done = first.waitFor(3, TimeUnit.MINUTES);
        first.destroyForcibly();
        assertTrue(done && first.exitValue() == 0, "the first game failed, see " + log);

        Start game = Start.boot();
        WorldProgression wp = WorldProgression.get(game.player().m_284548_());
        assertEquals(Stage.FIRST_DIAMOND, wp.stage());
        assertEquals(NorviNorConfig.C.corruptionPerDiamond.get(), wp.corruption());
        game.tick(120);
        int notebooks = 0;
        for (int i = 0; i < 41; i++) {
            if (game.player().m_150109_().m_8020_(i).m_150930_(ModItems.NOTEBOOK.get())) notebooks++;
        }
        assertEquals(1, notebooks);
        assertTrue(game.player().received().stream().noneMatch(l -> l.contains("You received")), game.player().received().toString());
    }
}
