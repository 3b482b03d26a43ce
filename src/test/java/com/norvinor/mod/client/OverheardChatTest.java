package com.norvinor.mod.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norvinor.mod.Play;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.network.C2SOverheardPacket;
import com.norvinor.mod.network.ModNetwork;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class OverheardChatTest {

    /** Whether Kai has answered a line with the word since the player had {@code from} lines. */
    private static boolean kaiSaid(ServerPlayer p, int from, String word) {
        List<String> got = p.received();
        return got.subList(from, got.size()).stream().anyMatch(l -> l.startsWith("[chat] <La Peace>") && l.contains(word));
    }

    @Test
    void onlyAnOutsidersPlainLineReachesKai() {
        Start game = Play.withAi();
        Play.passGate(game);
        ServerPlayer p = game.player();
        Play.kaiOut(game);
        Play.reply(game, () -> game.chat("kai, stay here"), "<La Peace>");
        NorviNorConfig.C.crossTalkOutsiders.set(List.of("Verity", "player"));
        Play.reply(game, () -> game.chat("kai, talk together"), "together");

        // Not an outsider, the player's own name, machinery talk, not "<name> line", and a name
        // the server does not know: none reaches her, nor uses up the client's slot.
        int from = p.received().size();
        for (String line : new String[]{"<Mallory> harbour", "<Player> harbour", "<Verity> check the console, harbour", "Verity: harbour"}) {
            p.m_213846_(Component.m_237113_(line));
        }
        ModNetwork.toServer(new C2SOverheardPacket("Mallory", "harbour"));
        p.m_213846_(Component.m_237113_("<Verity> the lighthouse"));
        Play.awhile(game, () -> kaiSaid(p, from, "lighthouse"), 15);
        assertFalse(kaiSaid(p, from, "harbour"));
    }
}
