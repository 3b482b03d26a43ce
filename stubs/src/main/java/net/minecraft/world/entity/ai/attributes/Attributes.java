// Plain stand-in for Minecraft's Attributes, written from the mod's calls; not the real class.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
}
