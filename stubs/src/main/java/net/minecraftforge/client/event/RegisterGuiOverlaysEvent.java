// Plain stand-in for Forge's RegisterGuiOverlaysEvent, written from the mod's calls; not the real class.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: HUD overlays, kept in the host's map in drawing order. */
public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> overlays;

    public RegisterGuiOverlaysEvent(Map<String, IGuiOverlay> overlays) {
        this.overlays = overlays;
    }

    /** Adds an overlay drawn after (above) every one registered before it. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (overlays.containsKey(id)) throw new IllegalStateException("Overlay already registered: " + id);
        overlays.put(id, overlay);
    }
}
