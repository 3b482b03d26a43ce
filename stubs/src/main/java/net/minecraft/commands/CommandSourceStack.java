// Plain stand-in for Minecraft's CommandSourceStack, written from the mod's calls; not the real class.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: an entity (or none, for the console) and its permission level. */
public class CommandSourceStack {
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(Entity entity, int permissionLevel) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity; null for the console. */
    public Entity m_81373_() {
        return entity;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    /** sendFailure, shown in red. */
    public void m_81352_(Component message) {
        send(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else {
            System.out.println(message.getString());
        }
    }
}
