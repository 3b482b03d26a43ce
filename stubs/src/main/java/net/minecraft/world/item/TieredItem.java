// Plain stand-in for Minecraft's TieredItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durability(tier.m_6609_()));
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }
}
