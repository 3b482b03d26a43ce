package com.norvinor.mod.event;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.host.Start;

class CrossTalkTest {

    private static List<String> since(ServerPlayer p, int from) {
        List<String> got = p.received();
        return got.subList(from, got.size());
    }

    @Test
    void askedToTalkTheyBanterAndUnaskedKaiRemarksOnWhatThePlayerHolds() {
        Start game = Play.withAi();
        Play.passGate(game);
        ServerPlayer p = game.player();
        NorviNorEntity kai = Play.kaiOut(game);
        game.chat("kai, stay here");

        // Holding a diamond where Kai can see it, the player hears about it within a few scans.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_));
        int from = p.received().size();
        // The player keeps near her and looks at her, as she may blink away.
        Play.until(game, () -> {
            if (p.m_20270_(kai) > 6) game.moveTo(kai.m_20185_() + 2, kai.m_20186_(), kai.m_20189_());
            p.m_7618_(EntityAnchorArgument.Anchor.EYES, kai.m_146892_());
            return since(p, from).stream().map(String::toLowerCase).anyMatch(l -> l.startsWith("[chat] <la peace>")
                    && (l.contains("holding") || l.contains("diamond")));
        }, 20000);

        // Asked to talk, Kai answers, then Speed and Kai each add a line of their own.
        Play.reply(game, () -> game.chat("speed"), "<Speed>");
        p.m_146922_(0F);
        int asked = p.received().size();
        game.chat("la peace, talk with speed about the weather");
        Play.awhile(game, () -> since(p, asked).stream().filter(l -> l.startsWith("[chat] <La Peace>")).count() >= 1
                && since(p, asked).stream().filter(l -> l.startsWith("[chat] <Speed>")).count() >= 1
                && since(p, asked).stream().filter(l -> l.startsWith("[chat] <") && !l.contains("<Player>")).count() >= 3, 30);
    }
}
