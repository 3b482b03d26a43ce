// Plain stand-in for Minecraft's TieredItem, written from the mod's calls; not the real class.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;
    private final float attackDamage;

    /** A tool or weapon of the tier; it hits for its own damage plus the tier's bonus. */
    public TieredItem(Tier tier, float damage, Item.Properties properties) {
        super(properties.durability(tier.m_6609_()));
        this.tier = tier;
        this.attackDamage = damage + tier.m_6631_();
    }

    @Override
    public float attackDamage() {
        return attackDamage;
    }

    public Tier getTier() {
        return tier;
    }
}
