// Plain stand-in for Forge's ModelEvent, written from the mod's calls; not the real class.
package net.minecraftforge.client.event;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class ModelEvent extends Event {
    /** Mod-bus event: extra models to load, added to the host's set. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ResourceLocation> models;

        public RegisterAdditional(Set<ResourceLocation> models) {
            this.models = models;
        }

        public void register(ResourceLocation model) {
            models.add(model);
        }
    }
}
