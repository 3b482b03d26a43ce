// Plain stand-in for Forge's ITeleporter, written from the mod's calls; not the real class.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

/** Decides where an entity changing dimension lands. */
public interface ITeleporter {
    /** Places the entity; {@code repositionEntity} moves it to the portal info's spot (true also builds a portal). */
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
            Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }

    /** Where and how the entity arrives; the default asks the game's own rules. */
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        return defaultPortalInfo.apply(destWorld);
    }
}
