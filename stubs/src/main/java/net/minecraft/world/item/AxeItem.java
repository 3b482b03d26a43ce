// Plain stand-in for Minecraft's AxeItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float damage, float speed, Item.Properties properties) {
        super((float) damage, speed, tier, properties);
    }
}
