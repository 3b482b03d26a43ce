// Plain stand-in for Minecraft's EnderDragonPhase, written from the mod's calls; not the real class.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.ArrayList;
import java.util.List;

public class EnderDragonPhase<T extends DragonPhaseInstance> {

    private static final List<EnderDragonPhase<?>> PHASES = new ArrayList<>();

    public static final EnderDragonPhase<DragonPhaseInstance> f_31377_ = create("HoldingPattern");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31378_ = create("StrafePlayer");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31379_ = create("LandingApproach");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31380_ = create("Landing");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31381_ = create("Takeoff");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31382_ = create("SittingFlaming");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31383_ = create("SittingScanning");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31384_ = create("SittingAttacking");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31385_ = create("ChargingPlayer");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31386_ = create("Dying");
    public static final EnderDragonPhase<DragonPhaseInstance> f_31387_ = create("Hover");

    private final int id;
    private final String name;

    private EnderDragonPhase(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Unlike Minecraft, where each phase is created together with its own instance class that
     * builds the phase object, this stub keeps only an id and a name, so the phase manager has the
     * dragon build each instance.
     */
    private static EnderDragonPhase<DragonPhaseInstance> create(String name) {
        EnderDragonPhase<DragonPhaseInstance> phase = new EnderDragonPhase<>(PHASES.size(), name);
        PHASES.add(phase);
        return phase;
    }

    public static EnderDragonPhase<?> m_31398_(int id) {
        return id < 0 || id >= PHASES.size() ? f_31377_ : PHASES.get(id);
    }

    public int m_31405_() { return id; }

    @Override
    public String toString() { return name + " (#" + id + ")"; }
}
