// Plain stand-in for Forge's RegisterEvent, written for the stand-in loader; not the real class.
package net.minecraftforge.registries;

import java.util.Objects;

import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

/** Posted on the mod bus once per registry; DeferredRegisters fill the registry it names. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }

    /** The loader's entry: fires registration for every registry, sounds, blocks, items, entities, then the rest. */
    public static void postAll(IEventBus modBus) {
        // The game's own blocks and items are registered first, as its bootstrap does, so saved stacks find them.
        Objects.requireNonNull(Items.AIR);
        for (ForgeRegistry<?> r : ForgeRegistries.ALL.toArray(new ForgeRegistry<?>[0])) {
            modBus.post(new RegisterEvent(r));
        }
    }
}
