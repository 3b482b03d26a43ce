// Plain stand-in for Forge's ClientChatReceivedEvent, written from the mod's calls; not the real class.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** A chat line arriving at the client; cancelling hides it. */
@Cancelable
public class ClientChatReceivedEvent extends Event {
    private Component message;

    public ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
