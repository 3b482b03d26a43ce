// Plain stand-in for Minecraft's DragonPhaseInstance, written from the mod's calls; not the real class.
package net.minecraft.world.entity.boss.enderdragon.phases;

public interface DragonPhaseInstance {

    EnderDragonPhase<? extends DragonPhaseInstance> m_7309_();

    /** Called when the dragon enters this phase. */
    void m_7083_();

    /** One server tick of this phase. */
    void m_6989_();
}
