/*
 * Builds a paged story notebook from one server packet: the packet's stage, boss flag, shrine
 * coordinates and diamond counts decide which pages exist and what numbers they show. The page
 * list is rebuilt when the buttons are laid out, and the arrow buttons move a wrapping index
 * through it. Drawing reads only the page at that index, wrapping each line to the panel width,
 * and the video button is shown only while the first page, the setup page, is open.
 */
package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.network.S2COpenNotebookPacket;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.story.StoryEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Story notebook; which pages appear depends on the progression stage sent by the server. */
public class NotebookScreen extends Screen {

    /**
     * Panel size in GUI units; the text wrap width W - 40 leaves a 20-unit margin on each side.
     */
    private static final int W = 280;
    private static final int H = 200;

    private static final ResourceLocation BACKGROUND =
            NorviNorMod.id("textures/gui/notebook.png");

    /**
     * Source of every variable fact shown: stage, boss defeated, shrine position and diamond
     * counts.
     */
    private final S2COpenNotebookPacket data;
    private final List<Page> pages = new ArrayList<>();

    private int index;
    private Button videoButton;

    private static final boolean SETUP_PAGE_READY = true;

    public NotebookScreen(S2COpenNotebookPacket data) {
        super(Component.m_237115_("gui.norvinor.notebook.title"));
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        buildPages();
        int cx = this.f_96543_ / 2;
        // Puts the button row 26 units above the panel's bottom edge; with a height of 240 the
        // panel spans 20 to 220 and the buttons sit at y 194.
        int cy = (this.f_96544_ + H) / 2 - 26;

        // The two 30-wide arrows span cx - 120 to cx + 120 around the centred 80-wide close
        // button.
        m_142416_(Button.m_253074_(Component.m_237113_("<"),
                b -> turn(-1)).m_252987_(cx - 120, cy, 30, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"),
                b -> turn(1)).m_252987_(cx + 90, cy, 30, 20).m_253136_());
        m_142416_(Button.m_253074_(
                Component.m_237115_("gui.norvinor.notebook.close"),
                b -> m_7379_()).m_252987_(cx - 40, cy, 80, 20).m_253136_());

        // Kept in a field so the page handling can hide it; it sits one row above the others.
        videoButton = m_142416_(Button.m_253074_(
                Component.m_237115_("gui.norvinor.notebook.video"),
                b -> Util.m_137581_().m_137646_(NorviNorConfig.C.setupVideo()))
                .m_252987_(cx - 80, cy - 24, 160, 20).m_253136_());
        followPage();
    }

    private void turn(int step) {
        // Wraps both ways: with 5 pages, index 0 and step -1 gives 4. The max(1, ...) keeps the
        // modulus from being zero.
        index = Math.floorMod(index + step, Math.max(1, pages.size()));
        followPage();
    }

    private void followPage() {
        // The null check covers calls made before the button exists.
        if (videoButton != null) videoButton.f_93624_ = index == 0;
    }

    // ---- content ----------------------------------------------------------

    private void buildPages() {
        // Cleared first so a rebuild does not append duplicates.
        pages.clear();
        Stage stage = Stage.byId(data.stage());

        // Setup, start and lapis are always present, so the list is never empty and the setup page
        // is always index 0.
        pages.add(setupPage());
        pages.add(page("start", 4));
        pages.add(page("lapis", 3));

        // Later pages are added in a fixed order, so page numbers stay the same as more stages
        // unlock.
        if (stage.atLeast(Stage.FIRST_DIAMOND)) pages.add(page("diamonds", 4));
        if (stage.atLeast(Stage.HOSTILE))       pages.add(page("hiding", 4));
        if (stage.atLeast(Stage.GUIDANCE_AVAILABLE)) pages.add(locationPage());
        // Depends only on the boss flag, not on the stage.
        if (data.bossDefeated())                pages.add(page("after", 3));
        if (stage.atLeast(Stage.DIAMOND_RULE_KNOWN)) pages.add(burnPage());

        for (StoryEntry entry : StoryEntry.values()) {
            // Entries that need the fight stay hidden until the boss is defeated, whatever the
            // stage; the rest show once isKnown accepts the stage.
            if (entry.needsTheFight() && !data.bossDefeated()) continue;
            if (entry.isKnown(stage)) pages.add(storyPage(entry));
        }

        pages.add(statusPage());
        // Clamps a saved index when the list has shrunk: index 6 with 5 pages becomes 4.
        index = Math.min(index, pages.size() - 1);
    }

    private Page setupPage() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("notebook.norvinor.setup.note")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("notebook.norvinor.setup.menu"));
        lines.add(Component.m_237115_("notebook.norvinor.setup.spawn"));
        lines.add(Component.m_237115_("notebook.norvinor.setup.world")
                .m_130940_(ChatFormatting.BLUE));
        lines.add(Component.m_237115_("notebook.norvinor.setup.portal"));
        return new Page(Component.m_237115_("notebook.norvinor.setup.title"), lines);
    }

    /**
     * Builds numbered keys plus a title: page("lapis", 3) gives lapis.1, lapis.2, lapis.3 and
     * lapis.title.
     */
    private Page page(String key, int lines) {
        List<Component> out = new ArrayList<>();
        for (int i = 1; i <= lines; i++)
            out.add(Component.m_237115_("notebook.norvinor." + key + "." + i));
        return new Page(Component.m_237115_("notebook.norvinor." + key + ".title"), out);
    }

    /** The one page that actually tells you where to go. */
    private Page locationPage() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237115_("notebook.norvinor.location.1"));
        out.add(Component.m_237115_("notebook.norvinor.location.2"));
        // Shows the shrine coordinates only when the packet reports a shrine; otherwise it shows a
        // greyed unknown line.
        if (data.hasShrine()) {
            out.add(Component.m_237110_("notebook.norvinor.location.coords",
                    data.shrineX(), data.shrineY(), data.shrineZ())
                    .m_130940_(ChatFormatting.GOLD));
        } else {
            out.add(Component.m_237115_("notebook.norvinor.location.unknown")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        return new Page(Component.m_237115_("notebook.norvinor.location.title"), out);
    }

    private Page burnPage() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237115_("notebook.norvinor.burn.1"));
        out.add(Component.m_237115_("notebook.norvinor.burn.2"));
        out.add(Component.m_237110_("notebook.norvinor.burn.count", data.diamondsLeft())
                .m_130940_(ChatFormatting.DARK_AQUA));
        return new Page(Component.m_237115_("notebook.norvinor.burn.title"), out);
    }

    private Page storyPage(StoryEntry entry) {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237115_(entry.bodyKey()));
        return new Page(Component.m_237115_(entry.titleKey()), out);
    }

    private Page statusPage() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237110_("notebook.norvinor.status.mined", data.diamondsMined()));
        out.add(Component.m_237110_("notebook.norvinor.status.left", data.diamondsLeft()));
        out.add(Component.m_237115_("notebook.norvinor.status.talk"));
        out.add(Component.m_237115_("notebook.norvinor.status.summon")
                .m_130940_(ChatFormatting.BLUE));
        return new Page(Component.m_237115_("notebook.norvinor.status.title"), out);
    }

    // ---- rendering --------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        // frame, then the page itself as a vertical gradient
        g.m_280509_(left - 2, top - 2, left + W + 2, top + H + 2, 0xFF241C10);
        g.m_280024_(left, top, left + W, top + H, 0xFF3A2E1C, 0xFF2A2114);

        // Frame and background are drawn even when there is no page to show.
        if (pages.isEmpty()) return;
        Page page = pages.get(index);
        int cx = this.f_96543_ / 2;
        g.m_280653_(this.f_96547_, page.title().m_6881_().m_130940_(ChatFormatting.BOLD),
                cx, top + 12, 0xE8D9A8);
        // One-unit divider under the title, drawn with partial alpha.
        g.m_280509_(left + 20, top + 26, left + W - 20, top + 27, 0x66E8D9A8);

        int y = top + 36;
        for (Component line : page.lines()) {
            // Each wrapped row advances 11 units, and each source line adds 5 more, so long
            // entries push later lines down.
            for (FormattedCharSequence wrapped : this.f_96547_.m_92923_(line, W - 40)) {
                g.m_280649_(this.f_96547_, wrapped, left + 20, y, 0xD8CCAE, false);
                y += 11;
            }
            y += 5;
        }

        // Right-aligned by subtracting the text width from the inner right margin.
        String pageCount = (index + 1) + " / " + pages.size();
        g.m_280056_(this.f_96547_, pageCount,
                left + W - 20 - this.f_96547_.m_92895_(pageCount), top + 14, 0x8A7A55, false);

        // Called last so the buttons draw over the page.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * A page is a title plus its ordered lines.
     */
    private record Page(Component title, List<Component> lines) {}
}
