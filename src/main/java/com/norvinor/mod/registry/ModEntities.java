/*
 * Registers eight entity types with a Forge deferred register and supplies attribute sets for five
 * of them. Each type is built inside a supplier, so the builders run only when the register fires.
 * The attributes handler then calls get() on the registered types, which needs the register to
 * have run first. The id passed to each builder's final call repeats its registry name.
 */
package com.norvinor.mod.registry;

import com.norvinor.mod.entity.DumbbellEntity;
import com.norvinor.mod.entity.FakeNorviNorEntity;
import com.norvinor.mod.entity.NorviNorEndermanEntity;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.LapisCrystalEntity;
import com.norvinor.mod.entity.LapisDragonEntity;
import com.norvinor.mod.entity.SeatEntity;
import com.norvinor.mod.entity.SpeedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The MOD bus is needed because EntityAttributeCreationEvent is posted there. On the default bus
 * the handler below would never fire.
 */
@Mod.EventBusSubscriber(modid = "norvinor", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {

    public static final DeferredRegister<EntityType<?>> REGISTRY =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "norvinor");

    /**
     * The two floats are the hitbox width and height in blocks, 0.7 by 2.3 here. The fake type
     * uses the same size, so the look-alike matches it.
     */
    public static final RegistryObject<EntityType<NorviNorEntity>> LA_PEACE = REGISTRY.register("la_peace",
            () -> EntityType.Builder.m_20704_(NorviNorEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 2.3f)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("la_peace"));

    /** A La Peace look-alike that can't be summoned by command. */
    public static final RegistryObject<EntityType<FakeNorviNorEntity>> FAKE_LA_PEACE = REGISTRY.register(
            "fake_la_peace",
            () -> EntityType.Builder.m_20704_(FakeNorviNorEntity::new, MobCategory.MISC)
                    .m_20699_(0.7f, 2.3f)
                    .m_20702_(16)
                    .m_20717_(4)
                    .m_20698_()
                    .m_20719_()
                    .m_20712_("fake_la_peace"));

    public static final RegistryObject<EntityType<SpeedEntity>> SPEED = REGISTRY.register("speed",
            () -> EntityType.Builder.m_20704_(SpeedEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 2.2f)
                    .m_20702_(10)
                    .m_20712_("speed"));

    /**
     * At 16 by 8, the dragon's box is far larger than any other type's, so it collides and can be
     * hit over a wide area.
     */
    public static final RegistryObject<EntityType<LapisDragonEntity>> LAPIS_DRAGON = REGISTRY.register("lapis_dragon",
            () -> EntityType.Builder.m_20704_(LapisDragonEntity::new, MobCategory.MONSTER)
                    .m_20699_(16.0f, 8.0f)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("lapis_dragon"));

    public static final RegistryObject<EntityType<LapisCrystalEntity>> LAPIS_CRYSTAL = REGISTRY.register("lapis_crystal",
            () -> EntityType.Builder.m_20704_(LapisCrystalEntity::new, MobCategory.MISC)
                    .m_20699_(2.0f, 2.0f)
                    .m_20702_(16)
                    .m_20717_(Integer.MAX_VALUE)
                    .m_20719_()
                    .m_20698_()
                    .m_20712_("lapis_crystal"));

    public static final RegistryObject<EntityType<NorviNorEndermanEntity>> LA_PEACE_ENDERMAN = REGISTRY.register(
            "la_peace_enderman",
            () -> EntityType.Builder.m_20704_(NorviNorEndermanEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 2.9f)
                    .m_20702_(8)
                    .m_20712_("la_peace_enderman"));

    public static final RegistryObject<EntityType<DumbbellEntity>> DUMBBELL = REGISTRY.register("dumbbell",
            () -> EntityType.Builder.<DumbbellEntity>m_20704_(DumbbellEntity::new, MobCategory.MISC)
                    .m_20699_(0.35f, 0.35f)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_("dumbbell"));

    /**
     * A 0.001 by 0.001 box leaves the seat with almost no hitbox to collide with or click.
     */
    public static final RegistryObject<EntityType<SeatEntity>> SEAT = REGISTRY.register("seat",
            () -> EntityType.Builder.m_20704_(SeatEntity::new, MobCategory.MISC)
                    .m_20699_(0.001f, 0.001f)
                    .m_20702_(10)
                    .m_20717_(Integer.MAX_VALUE)
                    .m_20719_()
                    .m_20698_()
                    .m_20712_("seat"));

    /**
     * Only the five types below get attribute sets; the dumbbell, crystal and seat get none here.
     * The get() calls work because this event fires after entity registration.
     */
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(LA_PEACE.get(), NorviNorEntity.createAttributes().m_22265_());
        event.put(FAKE_LA_PEACE.get(), FakeNorviNorEntity.createAttributes().m_22265_());
        event.put(SPEED.get(), SpeedEntity.createAttributes().m_22265_());
        // The dragon and the enderman take their attribute builders from static methods on their
        // own classes, not from a createAttributes method like the three above.
        event.put(LAPIS_DRAGON.get(), LapisDragonEntity.m_31167_().m_22265_());
        event.put(LA_PEACE_ENDERMAN.get(), NorviNorEndermanEntity.m_32541_().m_22265_());
    }
}
