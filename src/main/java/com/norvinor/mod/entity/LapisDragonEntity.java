package com.norvinor.mod.entity;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.worldgen.NorviNorArena;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Lapis Dragon: an ender dragon boss fought around {@link NorviNorArena#ORIGIN}.
 *
 * While it manoeuvres normally its own phases are left alone. <em>When it stalls</em> — no real
 * progress and not in a phase where standing still is expected — it is first given a holding
 * pattern, and if that does not help it is flown directly in a wide circle over the arena until
 * it is brought down to land.
 */
public class LapisDragonEntity extends EnderDragon {

    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237115_("entity.norvinor.lapis_dragon"),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    private int aloft;
    private double lastX, lastY, lastZ;
    private int stalledTicks;
    private boolean flyingManually;
    private float orbitAngle;

    public LapisDragonEntity(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        this.bossBar.m_7003_(true);
        this.bossBar.m_7005_(true);
        this.bossBar.m_7006_(true);
        // The fight origin is pinned here and again after loading, so a stored value never
        // replaces it.
        this.m_287266_(NorviNorArena.ORIGIN);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) return;
        // Health fraction, for example 100 of 200 gives 0.5.
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        // The stall check runs before orbit so manual flight starts on the tick it is switched on.
        // Perching runs last and may switch it off.
        watchForStall();
        if (flyingManually) orbit();
        considerPerching();
    }

    /**
     * Every second: has the dragon stopped going anywhere?
     */
    private void watchForStall() {
        if (this.f_19797_ % 20 != 0) return;
        if (this.m_21224_()) return;

        // Compared with the position stored on the previous check. On the very first check the
        // stored values are all 0.
        double moved = this.m_20275_(lastX, lastY, lastZ);
        lastX = this.m_20185_();
        lastY = this.m_20186_();
        lastZ = this.m_20189_();

        EnderDragonPhase<?> phase = this.m_31157_().m_31415_().m_7309_();
        // Phases in which standing still is expected.
        boolean settled = phase == EnderDragonPhase.f_31383_
                || phase == EnderDragonPhase.f_31384_
                || phase == EnderDragonPhase.f_31382_
                || phase == EnderDragonPhase.f_31380_;
        // A settled phase always counts as progress, so the stall counter cannot grow while
        // landing or down.
        boolean progressing = settled || moved > 4.0D;

        if (progressing) { stalledTicks = 0; return; }

        // Counts in ticks: 60 is the third still check in a row, 120 the sixth.
        stalledTicks += 20;
        // An exact match, so the holding pattern is set once per stall, not on every later check.
        if (stalledTicks == 60) {
            // Give its own pathing one more chance with a fresh holding pattern.
            this.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
        } else if (stalledTicks >= 120 && !flyingManually) {
            flyingManually = true;
            // Starts from the dragon's current bearing from the arena centre, so the circle picks
            // up where it already is.
            orbitAngle = (float) Math.atan2(this.m_20189_() - NorviNorArena.ORIGIN.m_123343_(),
                    this.m_20185_() - NorviNorArena.ORIGIN.m_123341_());
            NorviNorMod.LOG.info("Lapis dragon flight graph produced no route; flying it directly.");
        }
    }

    /**
     * Fly a slow circle above the arena. No node grid, no navigation: just a point in the open air
     * and a direction to it.
     */
    private void orbit() {
        // 0.018 radians per tick is about 349 ticks per full circle (2π / 0.018).
        orbitAngle += 0.018F;
        double radius = 46.0D;
        double tx = NorviNorArena.ORIGIN.m_123341_() + Math.cos(orbitAngle) * radius;
        double tz = NorviNorArena.ORIGIN.m_123343_() + Math.sin(orbitAngle) * radius;
        // Height is sampled at the arena centre, not under the target, so the circle stays level
        // 26 above that column.
        int roof = this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING,
                NorviNorArena.ORIGIN.m_123341_(), NorviNorArena.ORIGIN.m_123343_());
        double ty = roof + 26.0D;

        Vec3 to = new Vec3(tx - this.m_20185_(), ty - this.m_20186_(), tz - this.m_20189_());
        double len = to.m_82553_();
        // A fixed speed of 0.72 toward the point. The 0.01 guard avoids dividing by a near-zero
        // length.
        if (len > 0.01D) this.m_20256_(to.m_82490_(0.72D / len));
        this.m_146922_(-(float) Math.toDegrees(Math.atan2(this.m_20184_().f_82479_, this.m_20184_().f_82481_)) + 180.0F);
        this.f_20883_ = this.m_146908_();
    }

    /**
     * Every second, nudge the dragon towards landing: only now and then while crystals remain,
     * readily once they are gone, and by force after half a minute aloft without crystals.
     */
    private void considerPerching() {
        if (this.f_19797_ % 20 != 0) return;

        EnderDragonPhaseManager phases = this.m_31157_();
        EnderDragonPhase<?> current = phases.m_31415_().m_7309_();
        // In any of these phases aloft is reset, so the forced landing below can't build up across
        // them.
        if (current == EnderDragonPhase.f_31380_
                || current == EnderDragonPhase.f_31381_
                || current == EnderDragonPhase.f_31383_
                || current == EnderDragonPhase.f_31384_
                || current == EnderDragonPhase.f_31382_
                || current == EnderDragonPhase.f_31386_) {
            // Already landing, down, taking off or dying; its own phases own the rest.
            aloft = 0;
            return;
        }

        int crystals = countCrystals();
        // While any crystal is counted, aloft never grows and the forced landing cannot happen.
        if (crystals > 0) {
            // Crystals remain: come down only occasionally, less often the more there are.
            aloft = 0;
            // The roll bound grows with the count, for example 32 with three crystals.
            if (current == EnderDragonPhase.f_31377_ && this.f_19796_.m_188503_((crystals + 1) * 8) == 0) {
                phases.m_31416_(EnderDragonPhase.f_31379_);
            }
            return;
        }

        aloft += 20;

        if (flyingManually) {
            // Hand the controls back after a few seconds by bringing it down.
            if (aloft >= 100) {
                flyingManually = false;
                aloft = 0;
                phases.m_31416_(EnderDragonPhase.f_31380_);
            }
            return;
        }

        boolean airborne = current == EnderDragonPhase.f_31377_
                || current == EnderDragonPhase.f_31378_
                || current == EnderDragonPhase.f_31385_
                || current == EnderDragonPhase.f_31387_;
        // No crystals left: come down often, so it can be fought.
        if (airborne && this.f_19796_.m_188503_(6) == 0) {
            phases.m_31416_(EnderDragonPhase.f_31379_);
        }

        // 600 is thirty checks in a row with no crystals.
        if (aloft >= 600) {
            // Half a minute up with no crystals: force a landing.
            aloft = 0;
            phases.m_31416_(EnderDragonPhase.f_31380_);
        }
    }

    private int countCrystals() {
        return this.m_9236_().m_45976_(EndCrystal.class,
                new AABB(NorviNorArena.ORIGIN).m_82377_(80.0D, 128.0D, 80.0D)).size();
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        this.bossBar.m_7706_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Cleared on death and again on removal, so players lose the bar whichever way the dragon
        // ends.
        this.bossBar.m_7706_();
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written for the tag only. Loading ignores them and re-pins to ORIGIN.
        tag.m_128405_("ArenaX", NorviNorArena.ORIGIN.m_123341_());
        tag.m_128405_("ArenaZ", NorviNorArena.ORIGIN.m_123343_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_287266_(NorviNorArena.ORIGIN);
    }
}
