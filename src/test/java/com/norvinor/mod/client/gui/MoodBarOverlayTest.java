/*
 * Tests the mood-bar overlay: with two Kais spawned at different distances and one Speed, it must
 * draw only the nearer Kai's bar beside Speed's, and drop Speed's bar once that entity is gone.
 */
package com.norvinor.mod.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;
import com.norvinor.mod.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class MoodBarOverlayTest {

    @Test
    void barsShowTheNearestKaisHappinessAndSpeedsMood() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        NorviNorEntity far = place(ModEntities.LA_PEACE.get().m_20615_(p.m_9236_()), p, 20);
        NorviNorEntity near = place(ModEntities.LA_PEACE.get().m_20615_(p.m_9236_()), p, 4);
        SpeedEntity speed = place(ModEntities.SPEED.get().m_20615_(p.m_9236_()), p, -4);
        far.setHappiness(-1F);
        // The near Kai's and Speed's moods are set again before each check, so every pass judges
        // the bars against these values; the farther Kai keeps -1.
        Play.until(game, () -> {
            near.setHappiness(1F);
            speed.setMood(-0.4F);
            List<String> drawn = game.client().drawn();
            return drawn.contains("La Peace") && drawn.contains("Happy") && drawn.contains("Speed") && drawn.contains("Upset");
        }, 400);
        assertTrue(!game.client().drawn().contains("Furious"), "the farther Kai's bar: " + game.client().drawn());
        speed.m_146870_();
        game.tick(2);
        assertTrue(!game.client().drawn().contains("Speed") && game.client().drawn().contains("La Peace"));
    }

    private static <T extends Entity> T place(T e, ServerPlayer p, double dx) {
        // Only the x coordinate is offset; dx of 20, 4 and -4 give the distances the test relies
        // on.
        e.m_6034_(p.m_20185_() + dx, p.m_20186_(), p.m_20189_());
        p.m_9236_().m_7967_(e);
        return e;
    }
}
