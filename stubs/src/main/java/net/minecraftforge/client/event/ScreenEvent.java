// Plain stand-in for Forge's ScreenEvent, written from the mod's calls; not the real class.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A screen about to open in place of the current one; it may be swapped or the opening cancelled. */
    @Cancelable
    public static class Opening extends ScreenEvent {
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen newScreen) {
            super(currentScreen);
            this.newScreen = newScreen;
        }

        public Screen getCurrentScreen() {
            return getScreen();
        }

        public Screen getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(Screen newScreen) {
            this.newScreen = newScreen;
        }
    }

    /** A screen's widgets being built; add and remove go to the screen's own widget list. */
    public static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;
        private final Consumer<GuiEventListener> remove;

        public Init(Screen screen, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
            super(screen);
            this.add = add;
            this.remove = remove;
        }

        public void addListener(GuiEventListener listener) {
            add.accept(listener);
        }

        public void removeListener(GuiEventListener listener) {
            remove.accept(listener);
        }

        /** Posted after the screen built its own widgets. */
        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
                super(screen, add, remove);
            }
        }
    }

    /** The screen's background has been drawn. */
    public static class BackgroundRendered extends ScreenEvent {
        private final GuiGraphics guiGraphics;

        public BackgroundRendered(Screen screen, GuiGraphics guiGraphics) {
            super(screen);
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }
    }
}
