// Plain stand-in for Forge's EventPriority, written from the mod's calls; not the real class.
package net.minecraftforge.eventbus.api;

/** Listeners run in this order, highest first. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
