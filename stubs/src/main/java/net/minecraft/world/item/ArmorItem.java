// Plain stand-in for Minecraft's ArmorItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS
    }

    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties.durability(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    /** The defence this piece gives when worn, from its material. */
    public int defense() {
        return material.m_7366_(type);
    }
}
