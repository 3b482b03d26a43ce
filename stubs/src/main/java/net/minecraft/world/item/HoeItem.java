// Plain stand-in for Minecraft's HoeItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, int damage, float speed, Item.Properties properties) {
        super((float) damage, speed, tier, properties);
    }
}
