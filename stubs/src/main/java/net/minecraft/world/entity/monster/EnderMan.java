// Plain stand-in for Minecraft's EnderMan, written from the mod's calls; not the real class.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Neutral until hurt; carries one block. */
public class EnderMan extends Monster {

    @Nullable private BlockState carried;

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_32541_() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    @Override
    protected void m_8099_() {
        // Minecraft's enderman also freezes while looked at, targets a player who stares at it,
        // teleports, and takes and places blocks; this stub registers only these goals, so it
        // turns hostile only when hurt.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
        f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0, 0.0F));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    public void m_32521_(@Nullable BlockState state) { this.carried = state; }

    @Nullable
    public BlockState m_32530_() { return carried; }

    /** Drops the block it carries when it dies. */
    @Override
    protected void m_7472_(net.minecraft.world.damagesource.DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        if (carried != null) m_19983_(new net.minecraft.world.item.ItemStack(carried.m_60734_()));
    }
}
