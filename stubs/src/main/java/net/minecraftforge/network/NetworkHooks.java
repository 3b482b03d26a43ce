// Plain stand-in for Forge's NetworkHooks, written from the mod's calls; not the real class.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /** The packet that tells a client a modded entity appeared; it carries the entity itself in this one process. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity);
    }

    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
    }
}
