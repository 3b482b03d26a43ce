// Plain stand-in for Minecraft's ShovelItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float damage, float speed, Item.Properties properties) {
        super((float) damage, speed, tier, properties);
    }
}
