// Plain stand-in for Minecraft's PlayerInfo, written from the mod's calls; not the real class.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile m_105312_() {
        return profile;
    }
}
