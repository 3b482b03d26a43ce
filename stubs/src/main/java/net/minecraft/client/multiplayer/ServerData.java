// Plain stand-in for Minecraft's ServerData, written from the mod's calls; not the real class.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String f_105363_;

    public ServerData(String name) {
        this.f_105363_ = name;
    }
}
