package com.norvinor.mod.client.gui;

import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.SpeedEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Bars in the corner for La Peace and Speed while one is in range.
 *
 * <p>The bar glides between values instead of jumping, so a swing of mood reads
 * as a trend rather than a number ticking.
 */
public class MoodBarOverlay implements IGuiOverlay {
    /** How close one has to be before their bar appears at all. */
    private static final double RANGE = 28.0;

    private static final int WIDTH = 92;
    private static final int HEIGHT = 6;

    private NorviNorEntity trackedPeace;
    private SpeedEntity trackedSpeed;
    /**
     * Starting at -10 makes the first render search at once, since world time 0 minus -10 reaches
     * the interval.
     */
    private long lastLookup = -10;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91073_ == null) return;

        // The nearest entities are searched for only every LOOKUP_INTERVAL ticks,
        // not on every rendered frame.
        long now = mc.f_91073_.m_46467_();
        // Time going backwards, such as after joining another world, also forces a fresh search.
        if (now - lastLookup >= LOOKUP_INTERVAL || now < lastLookup) {
            lastLookup = now;
            trackedPeace = nearest(mc, NorviNorEntity.class);
            trackedSpeed = nearest(mc, SpeedEntity.class);
        }

        // Checked every frame, even between searches, so a bar vanishes as soon as its entity dies
        // or moves out of range.
        NorviNorEntity peace = valid(trackedPeace, mc);
        SpeedEntity speed = valid(trackedSpeed, mc);
        if (peace == null && speed == null) return;

        int x = width - WIDTH - 12;
        int y = 12;

        // Glide toward the real value rather than snapping to it.
        float ease = 1f - (float) Math.pow(0.85, Math.max(0.05f, mc.m_91297_()));

        if (peace != null) {
            shownPeace += (peace.getHappiness() - shownPeace) * ease;
            drawBar(g, mc, x, y, shownPeace, Component.m_237115_("entity.norvinor.la_peace"));
            y += 24;
        }
        if (speed != null) {
            shownSpeed += (speed.getMood() - shownSpeed) * ease;
            drawBar(g, mc, x, y, shownSpeed, Component.m_237115_("entity.norvinor.speed"));
        }
    }

    /** Drops the entity if it is gone or has wandered out of reach. */
    private <T extends Entity> T valid(T e, Minecraft mc) {
        if (e == null || !e.m_6084_()) return null;
        // Compares squared distances, so no square root is needed: 28² is 784.
        return e.m_20280_(mc.f_91074_) > RANGE * RANGE ? null : e;
    }

    /** Display value per entity, eased toward the real one. */
    private float shownPeace;
    private float shownSpeed;

    /** How many ticks a search is considered good for. */
    private static final long LOOKUP_INTERVAL = 10;

    private <T extends Entity> T nearest(Minecraft mc, Class<T> type) {
        List<T> found = mc.f_91073_.m_45976_(type,
                mc.f_91074_.m_20191_().m_82400_(RANGE));
        T best = null;
        double bestD = Double.MAX_VALUE;
        for (T e : found) {
            double d = e.m_20280_(mc.f_91074_);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    private void drawBar(GuiGraphics g, Minecraft mc, int x, int y, float value, Component name) {
        Component mood = label(value);

        g.m_280614_(mc.f_91062_, name.m_6881_().m_130940_(ChatFormatting.GRAY),
                x, y - 10, 0xBBBBBB, true);
        // The mood label is right-aligned to the bar's right end.
        g.m_280614_(mc.f_91062_, mood, x + WIDTH - mc.f_91062_.m_92852_(mood), y - 10, colourFor(value), true);

        // Dark frame so it reads over the sky as well as shadow.
        g.m_280509_(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, 0xCC101010);
        g.m_280509_(x, y, x + WIDTH, y + HEIGHT, 0xFF2A2A2A);

        // Centre mark for neutral. The fill grows out from here, so the bar
        // reads as "to which side" rather than "how far".
        int mid = x + WIDTH / 2;
        // Clamped to [-1, 1] and scaled to half the bar. For example, 0.5 fills 23 px right of
        // centre and -1 fills 46 px left.
        int reach = (int) (Mth.m_14036_(value, -1f, 1f) * (WIDTH / 2));
        if (reach >= 0) {
            // colourFor has no alpha byte, so full opacity is added here for the fill.
            g.m_280509_(mid, y, mid + reach, y + HEIGHT, colourFor(value) | 0xFF000000);
        } else {
            g.m_280509_(mid + reach, y, mid, y + HEIGHT, colourFor(value) | 0xFF000000);
        }
        g.m_280509_(mid, y - 1, mid + 1, y + HEIGHT + 1, 0xFFDDDDDD);
    }

    private Component label(float value) {
        String key;
        // Same cut points as colourFor at 0.2, -0.2 and -0.6. Happy and pleased share the green.
        if (value >= 0.55f) key = "gui.norvinor.mood.happy";
        else if (value >= 0.2f) key = "gui.norvinor.mood.pleased";
        else if (value > -0.2f) key = "gui.norvinor.mood.neutral";
        else if (value > -0.6f) key = "gui.norvinor.mood.upset";
        else key = "gui.norvinor.mood.furious";
        return Component.m_237115_(key);
    }

    private int colourFor(float value) {
        if (value >= 0.2f) return 0x55DD77;
        if (value > -0.2f) return 0xCCCC66;
        if (value > -0.6f) return 0xDD8844;
        return 0xDD3333;
    }
}
