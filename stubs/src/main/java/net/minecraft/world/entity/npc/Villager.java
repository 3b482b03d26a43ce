// Plain stand-in for Minecraft's Villager, written from the mod's calls; not the real class.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Villager extends PathfinderMob {

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /**
     * Minecraft's villager is driven by a brain with jobs and schedules, not goals.
     */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.6));
        f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
    }
}
