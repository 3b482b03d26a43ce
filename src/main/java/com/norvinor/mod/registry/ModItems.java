/*
 * Declares a deferred item register and fills it with fourteen entries. Four items use the mod's
 * own item classes, five tools are built on LapisTier.LAPIS, four armor pieces on
 * LapisArmorMaterial.LAPIS, and one is an EyeOfLapisItem. Each field keeps the RegistryObject
 * handle returned by REGISTRY.register, while the item itself is built later by its supplier
 * lambda.
 */
package com.norvinor.mod.registry;

import com.norvinor.mod.item.CarriedNorviNorItem;
import com.norvinor.mod.item.CarriedSpeedItem;
import com.norvinor.mod.item.EyeOfLapisItem;
import com.norvinor.mod.item.NorviNorItem;
import com.norvinor.mod.item.LapisArmorMaterial;
import com.norvinor.mod.item.LapisTier;
import com.norvinor.mod.item.NotebookItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Items under the "norvinor" namespace. Each supplier runs only when this register is attached and
 * Forge fires item registration, so get() on these fields is valid only after that.
 */
public class ModItems {

    /**
     * Every field below registers through this one register, so each registry name passed to
     * register must stay distinct among them.
     */
    public static final DeferredRegister<Item> REGISTRY =
            DeferredRegister.create(ForgeRegistries.ITEMS, "norvinor");

    /**
     * Takes the chain m_41487_(1) then m_41486_(), the same as CARRIED_LA_PEACE and CARRIED_SPEED;
     * NOTEBOOK takes only m_41487_(1).
     */
    public static final RegistryObject<Item> LA_PEACE = REGISTRY.register("la_peace",
            () -> new NorviNorItem(new Item.Properties().m_41487_(1).m_41486_()));

    /** The bound book. Not fireproof. */
    public static final RegistryObject<Item> NOTEBOOK = REGISTRY.register("notebook",
            () -> new NotebookItem(new Item.Properties().m_41487_(1)));

    /**
     * Shares the property chain of LA_PEACE but wraps it in CarriedNorviNorItem.
     */
    public static final RegistryObject<Item> CARRIED_LA_PEACE = REGISTRY.register("carried_la_peace",
            () -> new CarriedNorviNorItem(new Item.Properties().m_41487_(1).m_41486_()));

    /**
     * Same property chain again, with a CarriedSpeedItem.
     */
    public static final RegistryObject<Item> CARRIED_SPEED = REGISTRY.register("carried_speed",
            () -> new CarriedSpeedItem(new Item.Properties().m_41487_(1).m_41486_()));

    // The lapis tool set.
    public static final RegistryObject<Item> LAPIS_SWORD = REGISTRY.register("lapis_sword",
            () -> new SwordItem(LapisTier.LAPIS, 3, -2.4F, new Item.Properties()));
    /**
     * The number pair after the tier is passed to the vanilla tool constructor as its attack
     * damage and attack speed modifiers, as for the sword above.
     */
    public static final RegistryObject<Item> LAPIS_PICKAXE = REGISTRY.register("lapis_pickaxe",
            () -> new PickaxeItem(LapisTier.LAPIS, 1, -2.8F, new Item.Properties()));
    /**
     * The axe's constructor takes a float damage modifier, hence 5.5F, not an int like the sword
     * and pickaxe.
     */
    public static final RegistryObject<Item> LAPIS_AXE = REGISTRY.register("lapis_axe",
            () -> new AxeItem(LapisTier.LAPIS, 5.5F, -3.05F, new Item.Properties()));
    public static final RegistryObject<Item> LAPIS_SHOVEL = REGISTRY.register("lapis_shovel",
            () -> new ShovelItem(LapisTier.LAPIS, 1.5F, -3.0F, new Item.Properties()));
    /**
     * A damage modifier of -3 with speed 0.0F, unlike the negative speeds of the other four tools.
     */
    public static final RegistryObject<Item> LAPIS_HOE = REGISTRY.register("lapis_hoe",
            () -> new HoeItem(LapisTier.LAPIS, -3, 0.0F, new Item.Properties()));

    /**
     * The four armor pieces differ only in ArmorItem.Type, which picks the slot; all share
     * LapisArmorMaterial.LAPIS and plain properties.
     */
    public static final RegistryObject<Item> LAPIS_HELMET = REGISTRY.register("lapis_helmet",
            () -> new ArmorItem(LapisArmorMaterial.LAPIS, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final RegistryObject<Item> LAPIS_CHESTPLATE = REGISTRY.register("lapis_chestplate",
            () -> new ArmorItem(LapisArmorMaterial.LAPIS, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> LAPIS_LEGGINGS = REGISTRY.register("lapis_leggings",
            () -> new ArmorItem(LapisArmorMaterial.LAPIS, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> LAPIS_BOOTS = REGISTRY.register("lapis_boots",
            () -> new ArmorItem(LapisArmorMaterial.LAPIS, ArmorItem.Type.BOOTS, new Item.Properties()));

    /**
     * Built with bare Item.Properties and no property calls.
     */
    public static final RegistryObject<Item> EYE_OF_LAPIS = REGISTRY.register("eye_of_lapis",
            () -> new EyeOfLapisItem(new Item.Properties()));
}
