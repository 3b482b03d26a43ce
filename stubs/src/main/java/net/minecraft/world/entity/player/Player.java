// Plain stand-in for Minecraft's Player, written from the mod's calls; not the real class.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {

    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
    }

    public GameProfile m_36316_() { return profile; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    public Inventory m_150109_() { return inventory; }

    public Inventory getInventory() { return m_150109_(); }

    public Abilities m_150110_() { return abilities; }

    public ItemCooldowns m_36335_() { return cooldowns; }

    public void m_36246_(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    @Override
    public int armorValue() {
        int defense = 0;
        for (ItemStack worn : inventory.f_35975_) if (worn.m_41720_() instanceof ArmorItem armor) defense += armor.defense();
        return defense;
    }


    /**
     * Spectator and creative are always false here; in Minecraft the player's game mode decides
     * them.
     */
    @Override
    public boolean m_5833_() { return false; }

    public boolean m_7500_() { return false; }

    /** Shows a message in chat, or above the hotbar; a plain player has nowhere to show it. */
    public void m_5661_(Component message, boolean actionBar) { }

    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** Uses an entity: PlayerInteractEvent.EntityInteract first, then the entity's own handling. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.m_6096_(this, hand);
    }

    /** Throws (part of) a stack in front of the player, marked with the player as thrower. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        item.setThrower(this);
        // The randomly argument is ignored: Minecraft flings the item in a random direction when
        // it is true and otherwise adds a small random spread, while here the motion is always the
        // look vector times 0.3.
        item.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(item);
        return item;
    }

    /** Posts PlayerTickEvent before and after the player's own tick. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (!inventory.m_8020_(i).m_41619_()) {
                CompoundTag item = inventory.m_8020_(i).save(new CompoundTag());
                // Minecraft stores Slot as a byte and numbers armour 100 to 103 and the off hand
                // 150; this stub writes the raw index 0 to 40 as an int, so its saves don't match
                // Minecraft's format.
                item.m_128405_("Slot", i);
                items.add(item);
            }
        }
        tag.m_128365_("Inventory", items);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            inventory.m_6836_(items.m_128728_(i).m_128451_("Slot"), ItemStack.of(items.m_128728_(i)));
        }
    }
}
