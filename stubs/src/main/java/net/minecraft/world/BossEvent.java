// Plain stand-in for Minecraft's BossEvent, written from the mod's calls; not the real class.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    public BossBarColor getColor() {
        return color;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }

    public void m_6451_(BossBarColor color) {
        this.color = color;
    }

    public BossEvent m_7003_(boolean on) {
        this.darkenScreen = on;
        return this;
    }

    public BossEvent m_7005_(boolean on) {
        this.playBossMusic = on;
        return this;
    }

    public BossEvent m_7006_(boolean on) {
        this.createWorldFog = on;
        return this;
    }

    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
