// Plain stand-in for Minecraft's ServerAdvancementManager, written from the mod's calls; not the real class.
package net.minecraft.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The advancements the server knows, by id. Unknown ids give null. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new ConcurrentHashMap<>();

    public void add(Advancement advancement) {
        advancements.put(advancement.getId(), advancement);
    }

    /** Reads an advancement file: its criteria are the keys of its "criteria" object. */
    public void load(ResourceLocation id, Path file) {
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            add(new Advancement(id, List.copyOf(json.getAsJsonObject("criteria").keySet())));
        } catch (Exception e) {
            System.out.println("[server] advancement " + id + " not loaded: " + e);
        }
    }

    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
