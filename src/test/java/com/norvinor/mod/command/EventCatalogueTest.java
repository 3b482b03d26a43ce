/*
 * Runs the event subcommand without an argument to check the listing, then with dance, and waits
 * up to 20 ticks for a Speed within 16 blocks of the player to report dancing.
 */
package com.norvinor.mod.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.SpeedEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import standin.host.Start;

class EventCatalogueTest {

    @Test
    void theEventSubcommandListsEveryEventAndRunsOneByName() {
        Start game = Play.boot();
        ServerPlayer p = game.player();
        String list = Play.reply(game, () -> game.command("/norvinor event"), "Events:");
        // The three names must appear together in this order, and bad_ending must be the last
        // entry.
        assertTrue(list.contains("beg, twerk, dance") && list.endsWith("bad_ending"), list);

        Play.reply(game, () -> game.command("/norvinor event dance"), "Event dance run.");
        Play.until(game, () -> p.m_284548_().m_45976_(SpeedEntity.class, p.m_20191_().m_82400_(16))
                .stream().anyMatch(SpeedEntity::isDancing), 20);
    }
}
