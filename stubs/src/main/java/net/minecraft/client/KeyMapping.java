// Plain stand-in for Minecraft's KeyMapping, written from the mod's calls; not the real class.
// Each mapping keeps whether its key is held and how many presses are not consumed yet.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.key = new InputConstants.Key(type, keyCode);
        ALL.add(this);
    }

    public boolean m_90857_() {
        return down;
    }

    /** Takes one press that has not been handled yet. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component m_90863_() {
        return Component.m_237113_(key.displayName());
    }

    /** A key went down: every mapping on it counts a press and is held. */
    public static void click(int keyCode) {
        for (KeyMapping m : ALL) {
            if (m.key.value() == keyCode) {
                m.clickCount++;
                m.down = true;
            }
        }
    }

    /** A key changed state: every mapping on it follows. */
    public static void set(int keyCode, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key.value() == keyCode) m.down = down;
        }
    }
}
