// Plain stand-in for Minecraft's SwordItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    private final float attackSpeed;

    public SwordItem(Tier tier, int damage, float speed, Item.Properties properties) {
        super(tier, damage, properties);
        this.attackSpeed = speed;
    }
}
