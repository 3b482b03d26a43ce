// Plain stand-in for Minecraft's EnderDragonPhaseManager, written from the mod's calls; not the real class.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/** Holds the dragon's current phase; the behaviour of each phase is the dragon's own. */
public class EnderDragonPhaseManager {

    private final EnderDragon dragon;
    private DragonPhaseInstance current;

    public EnderDragonPhaseManager(EnderDragon dragon) {
        this.dragon = dragon;
        m_31416_(EnderDragonPhase.f_31377_);
    }

    public void m_31416_(EnderDragonPhase<?> phase) {
        if (current != null && current.m_7309_() == phase) return;
        current = dragon.createPhase(phase);
        current.m_7083_();
    }

    public DragonPhaseInstance m_31415_() { return current; }
}
