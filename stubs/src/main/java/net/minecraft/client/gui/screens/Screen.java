// Plain stand-in for Minecraft's Screen, written from the mod's calls; not the real class.
// Keeps its widgets, hands input to them (the clicked one gets the focus), and closes on Escape.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component m_96636_() {
        return f_96539_;
    }

    /** Opens the screen at a size: clears the widgets, builds them again, then tells Forge. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        f_169369_.clear();
        children.clear();
        focused = null;
        // Forge's Screen first posts ScreenEvent.Init.Pre, which can cancel m_7856_; this stub
        // skips Pre and always builds the widgets.
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addWidget, this::removeWidget));
    }

    protected void m_7856_() {}

    public void m_86600_() {}

    public void m_7861_() {}

    public boolean m_6913_() {
        return true;
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    private void addWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) f_169369_.add(r);
        children.add(listener);
    }

    private void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) f_169369_.remove(r);
        children.remove(listener);
        if (focused == listener) focused = null;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(f_169369_)) {
            r.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Draws the backdrop (nothing here) and tells Forge it is drawn. */
    public void m_280273_(GuiGraphics graphics) {
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(this, graphics));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        // Goes to the focused widget; Minecraft sends the release to the child under the mouse
        // instead.
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        for (GuiEventListener child : List.copyOf(children)) child.m_94757_(mouseX, mouseY);
    }

    /** Escape closes the screen when it allows it; other keys go to the focused widget. */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Minecraft also moves focus between widgets on Tab and arrow keys before this; this stub
        // does not.
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    private void setFocused(GuiEventListener child) {
        if (focused != null && focused != child) focused.m_93692_(false);
        focused = child;
        child.m_93692_(true);
    }

    @Override
    public void m_93692_(boolean focused) {}

    @Override
    public boolean m_93696_() {
        return false;
    }
}
