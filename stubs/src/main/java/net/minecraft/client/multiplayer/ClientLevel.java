// Plain stand-in for Minecraft's ClientLevel, written from the mod's calls; not the real class.
// Client and integrated server run in one process, so the client's level shows the server's
// level directly: blocks, entities, players, time and weather are read from it.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Every read and write, blocks included, goes straight to the server level it wraps, unlike
 * Minecraft's client level, which keeps its own copy of the world and updates it from network
 * packets.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true, 0x5EEDL);
        this.server = server;
    }

    /** The server level this client level shows. */
    public ServerLevel serverLevel() {
        return server;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return server.m_8055_(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return server.m_7731_(pos, state, flags);
    }

    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    @Override
    public long m_46468_() {
        return server.m_46468_();
    }

    @Override
    public boolean m_46462_() {
        return server.m_46462_();
    }

    @Override
    public boolean m_46471_() {
        return server.m_46471_();
    }

    @Override
    public boolean m_46470_() {
        return server.m_46470_();
    }

    @Override
    public boolean m_7967_(Entity entity) {
        return server.m_7967_(entity);
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return server.getAllEntities();
    }

    @Override
    public Entity getEntity(UUID id) {
        return server.getEntity(id);
    }

    @Override
    public List<? extends Player> m_6907_() {
        return server.m_6907_();
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return server.m_6249_(except, box, filter);
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return server.m_6443_(type, box, filter);
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        return server.getEntities(type, filter);
    }
}
