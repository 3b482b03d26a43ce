// Plain stand-in for Minecraft's ClickEvent, written from the mod's calls; not the real class.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        OPEN_URL
    }
}
