// Plain stand-in for Minecraft's DiggerItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    private final float attackSpeed;

    public DiggerItem(float damage, float speed, Tier tier, Item.Properties properties) {
        super(tier, damage, properties);
        this.attackSpeed = speed;
    }
}
