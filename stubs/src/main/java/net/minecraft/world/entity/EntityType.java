// Plain stand-in for Minecraft's EntityType, written from the mod's calls; not the real class.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {

    /**
     * Unlike Minecraft's, these types keep the builder's defaults apart from size: the dragon is
     * not fire-immune and no tracking ranges or update intervals are set.
     */
    public static final EntityType<EnderDragon> f_20565_ =
            vanilla("ender_dragon", Builder.m_20704_(EnderDragon::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F));
    public static final EntityType<EndCrystal> END_CRYSTAL =
            vanilla("end_crystal", Builder.<EndCrystal>m_20704_(EndCrystal::new, MobCategory.MISC).m_20699_(2.0F, 2.0F));
    public static final EntityType<EnderMan> ENDERMAN =
            vanilla("enderman", Builder.m_20704_(EnderMan::new, MobCategory.MONSTER).m_20699_(0.6F, 2.9F));
    public static final EntityType<Zombie> ZOMBIE =
            vanilla("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    public static final EntityType<Slime> SLIME =
            vanilla("slime", Builder.<Slime>m_20704_(Slime::new, MobCategory.MONSTER).m_20699_(0.52F, 0.52F));
    public static final EntityType<Villager> VILLAGER =
            vanilla("villager", Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F));
    public static final EntityType<ItemEntity> ITEM =
            vanilla("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<EyeOfEnder> EYE_OF_ENDER =
            vanilla("eye_of_ender", Builder.<EyeOfEnder>m_20704_(EyeOfEnder::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    /** Players are made by the server, never by this factory. */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER =
            vanilla("player", Builder.<net.minecraft.world.entity.player.Player>m_20704_((t, l) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F));

    static {
        DefaultAttributes.put(f_20565_, EnderDragon.m_31167_().m_22265_());
        DefaultAttributes.put(ENDERMAN, EnderMan.m_32541_().m_22265_());
        DefaultAttributes.put(ZOMBIE, Zombie.createAttributes().m_22265_());
        // Minecraft's villager attributes also raise follow range to 48.
        DefaultAttributes.put(VILLAGER, Mob.m_21552_().m_22268_(
                net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.5).m_22265_());
        DefaultAttributes.put(PLAYER, net.minecraft.world.entity.player.Player.m_36340_().m_22265_());
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /**
     * Makes an entity. The type parameter is raw so that a constructor reference of a class with
     * several constructors still lets the builder infer T from what it returns.
     */
    public interface EntityFactory<T extends Entity> {
        @SuppressWarnings("rawtypes")
        T m_20721_(EntityType type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    final float f_20536_;
    final float f_20537_;
    private final boolean fireImmune;
    private final boolean canSummon;
    private final int trackingRange;
    private final int updateInterval;
    private final String name;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune,
                       boolean canSummon, int trackingRange, int updateInterval, String name) {
        this.factory = factory;
        this.category = category;
        this.f_20536_ = width;
        this.f_20537_ = height;
        this.fireImmune = fireImmune;
        this.canSummon = canSummon;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
        this.name = name;
    }

    /** A new entity of this type in the level, not yet added to it. */
    @Nullable
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    /**
     * Like m_20615_, skips the feature-flag check with which Minecraft returns null for a type
     * disabled in the level.
     */
    @Nullable
    public T create(Level level) { return m_20615_(level); }


    /** "entity.namespace.path" from the registry name, or from the build name before registration. */
    public String m_20675_() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key != null ? "entity." + key.m_135827_() + "." + key.m_135815_() : "entity.minecraft." + name;
    }

    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override
    public String toString() { return m_20675_(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private boolean fireImmune;
        private boolean canSummon = true;
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> m_20698_() {
            this.canSummon = false;
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, width, height, fireImmune, canSummon, trackingRange, updateInterval, name);
        }
    }
}
