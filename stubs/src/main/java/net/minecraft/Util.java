// Plain stand-in for Minecraft's Util, written from the mod's calls; not the real class.
package net.minecraft;

public final class Util {
    private Util() {}

    public static OS m_137581_() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        // No browser here: the link is printed so the player can see what would open.
        public void m_137646_(String uri) {
            System.out.println("[open link] " + uri);
        }
    }
}
