// Plain stand-in for Minecraft's ServerAdvancementManager, written from the mod's calls; not the real class.
package net.minecraft.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The advancements the server knows, by id. Unknown ids give null. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new ConcurrentHashMap<>();

    public void add(Advancement advancement) {
        advancements.put(advancement.getId(), advancement);
    }

    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
