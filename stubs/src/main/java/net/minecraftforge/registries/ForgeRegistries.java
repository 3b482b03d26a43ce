// Plain stand-in for Forge's ForgeRegistries, written from the mod's calls; not the real class.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    /** Every registry in the order registration fires: these four first, then the keyed ones as created. */
    static final List<ForgeRegistry<?>> ALL = new ArrayList<>();
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> BY_KEY = new HashMap<>();

    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("minecraft:sound_event");
    public static final IForgeRegistry<Block> BLOCKS = make("minecraft:block");
    public static final IForgeRegistry<Item> ITEMS = make("minecraft:item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("minecraft:entity_type");

    private static <V> ForgeRegistry<V> make(String name) {
        ForgeRegistry<V> r = new ForgeRegistry<>(name);
        ALL.add(r);
        return r;
    }

    /** The registry for a vanilla registry key without a field here (creative tabs); made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> forKey(ResourceKey<? extends Registry<V>> key) {
        return (IForgeRegistry<V>) BY_KEY.computeIfAbsent(key, k -> make(String.valueOf(k)));
    }
}
