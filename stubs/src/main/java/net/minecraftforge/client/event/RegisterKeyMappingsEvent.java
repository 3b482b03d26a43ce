// Plain stand-in for Forge's RegisterKeyMappingsEvent, written from the mod's calls; not the real class.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: key mappings, added to the host's list. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings;

    public RegisterKeyMappingsEvent(List<KeyMapping> mappings) {
        this.mappings = mappings;
    }

    public void register(KeyMapping key) {
        mappings.add(key);
    }
}
