// Plain stand-in for Minecraft's Mob, written from the mod's calls; not the real class.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.DoorBlock;

public abstract class Mob extends LivingEntity {

    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    protected int f_21364_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /**
     * Omits ATTACK_KNOCKBACK, which the game's builder also adds.
     */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0);
    }

    protected void m_8099_() { }

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    /** Doors do not block a mob whose navigation may open them. */
    @Override
    protected boolean isSolidAt(double x, double y, double z) {
        if (!super.isSolidAt(x, y, z)) return false;
        if (f_21344_ instanceof GroundPathNavigation nav && nav.canOpenDoors()) {
            BlockPos p = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            return !(m_9236_().m_8055_(p).m_60734_() instanceof DoorBlock);
        }
        return true;
    }

    public PathNavigation m_21573_() { return f_21344_; }
    public PathNavigation getNavigation() { return m_21573_(); }
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public Sensing m_21574_() { return sensing; }

    @Nullable public LivingEntity m_5448_() { return target; }

    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    public void m_21530_() { this.persistenceRequired = true; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    protected boolean m_8028_() { return true; }

    /** Runs the target goals, the goals, then navigation, movement and looking. */
    @Override
    protected void m_6140_() {
        if (noAi) return;
        sensing.m_26789_();
        if ((f_19797_ + m_19879_()) % 2 != 0 && f_19797_ > 1) {
            f_21346_.m_186081_(false);
            f_21345_.m_186081_(false);
        } else {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
        }
        // No jump control or customServerAiStep runs here, unlike the game's server AI step.
        f_21344_.m_7638_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
    }

    @Override
    public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        if (noAi) {
            applyMotion(0.08, 0.91F);
            return;
        }
        super.m_7023_(input);
    }

    /** A plain melee hit for the ATTACK_DAMAGE attribute. */
    @Override
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hit && target instanceof LivingEntity le) {
            // Always pushes with strength 0.4, where the game's doHurtTarget knocks back only by
            // the ATTACK_KNOCKBACK attribute plus enchantment bonus.
            le.m_147240_(0.4, m_20185_() - target.m_20185_(), m_20189_() - target.m_20189_());
        }
        return hit;
    }

    /** Equips the mob. Forge's MobSpawnEvent.FinalizeSpawn comes from the game's spawners, not from here. */
    @Nullable
    public SpawnGroupData m_6518_(LevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        m_213945_(m_217043_(), difficulty);
        return data;
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(LevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        return m_6518_(level, difficulty, reason, data, tag);
    }

    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) { }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("NoAI", noAi);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
