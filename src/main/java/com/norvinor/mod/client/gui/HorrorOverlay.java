package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.ClientState;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/* 
 * Everything the world is doing to you, as pixels on the screen: the corruption
 * vignette, short screen effects and the jumpscare.
 */
public class HorrorOverlay implements IGuiOverlay {

    public static final ResourceLocation ID = NorviNorMod.id ("horror");

    private static final ResourceLocation[] FACES = {
        NorviNorMod.id ("textures/gui/jumpscare/speed1.png"),
        NorviNorMod.id ("textures/gui/jumpscare/speed2.png"),
        NorviNorMod.id ("textures/gui/jumpscare/speed3.png"),
        NorviNorMod.id ("textures/gui/jumpscare/speed4.png"),
    };
    private static final ResourceLocation FACE_ULTRA =
        NorviNorMod.id ("textures/gui/jumpscare/ultra.png");
    private static final ResourceLocation STATIC_TEX =
        NorviNorMod.id ("textures/gui/static.png");
    private static final ResourceLocation VIGNETTE =
        NorviNorMod.id ("textures/gui/vignette.png");

    
    @Override
    public void render (ForgeGui gui, GuiGraphics g, float partial, int sw, int sh) {
        // Drawn in this order, so the jumpscare's opaque black background covers the vignette and
        // any effect underneath it.
        drawVignette (g, sw, sh);
        drawEffect   (g, sw, sh, partial);
        drawJumpscare (g, sw, sh, partial);
    }

    
    /* the darkening that closes in as corruption rises. Off in peace mode. */
    private void drawVignette (GuiGraphics g, int sw, int sh) {
        float c = ClientState.corruption ();
        // At or below 0.02 corruption nothing is drawn.
        if (ClientState.peaceful () || c <= 0.02f) {
            return;
        }
        // Corruption is clamped to 0..1, so alpha tops out at 160 of 255. For example, 0.5 gives
        // 80.
        float alpha = Mth.m_14036_ (c, 0f, 1f) * 160f;
        int a = (int) alpha;
        g.m_280246_ (1f, 1f, 1f, a / 255f);
        g.m_280163_ (VIGNETTE, 0, 0, 0f, 0f, sw, sh, sw, sh);
        // Back to 1, 1, 1, 1 so later drawing does not inherit the faded value.
        g.m_280246_ (1f, 1f, 1f, 1f);
    }

    
    private void drawEffect (GuiGraphics g, int sw, int sh, float partial) {
        int type = ClientState.effectType ();
        // A negative type means no effect is running. Types above 3 draw nothing.
        if (type < 0) {
            return;
        }
        float life = ClientState.effectProgress ();
        float scale = ClientState.effectIntensity ();

        switch (type) {
            case 0 -> { // a red wash over the whole screen
                // With life and scale in 0..1, the top byte stays within 0..190. For example, 0.5
                // and 1 give 95.
                int a = (int) (life * scale * 190);
                g.m_280509_ (0, 0, sw, sh, (a << 24) | 0xA00000);
            }
            case 1 -> { // tv static scrolling across the screen
                float fade = life * scale;
                g.m_280246_ (1f, 1f, 1f, fade * 0.60f);
                // The offset cycles from 0 to 249.75 once a second, driven by wall-clock time.
                float scroll = (System.currentTimeMillis () % 1000) / 4f;
                g.m_280163_ (STATIC_TEX, 0, 0, scroll, scroll, sw, sh, 128, 128);
                g.m_280246_ (1f, 1f, 1f, 1f);
            }
            case 2 -> { // a pair of red eyes that narrow as the effect plays
                float fade = life * scale;
                int a = (int) (fade * 255);
                // Eye height runs from 48 at life 0 down to 8 at life 1. Each eye is centred 30
                // pixels either side of the middle, twice as wide as it is tall.
                int open = (int) (8f + (1f - life) * 40f);
                int cx = sw / 2;
                int cy = sh / 2;
                int col = (a << 24) | 0xFF1010;
                g.m_280509_ (cx - open - 30, cy - open / 2, cx - 30 + open, cy + open / 2, col);
                g.m_280509_ (cx + 30 - open, cy - open / 2, cx + 30 + open, cy + open / 2, col);
            }
            case 3 -> { // a pale blue to white wash
                int a = (int) (life * scale * 120);
                g.m_280024_ (0, 0, sw, sh, (a << 24) | 0x60C0FF, (a << 24) | 0xFFFFFF);
            }
        }
    }

    
    /* a fast, violent face. Ultra grows more and shakes harder. */
    private void drawJumpscare (GuiGraphics g, int sw, int sh, float partial) {
        if (!ClientState.jumpscareActive ()) {
            return;
        }
        // jumpscareProgress runs from 1 at the start down to 0, so life runs 0 to 1.
        float life = 1f - ClientState.jumpscareProgress ();
        boolean ultra = ClientState.jumpscareUltra ();

        // player art wins. The ultra face is only used when the player supplied none.
        List<ResourceLocation> mine = CustomScares.frames ();
        // With no player frames, the four built-in faces are used. total is therefore never 0, and
        // total - 1 is a valid upper clamp.
        int total = mine.isEmpty () ? FACES.length : mine.size ();
        // steps through the frames over the course of the scare
        int frame = Mth.m_14045_ ((int) (life * total), 0, total - 1);
        ResourceLocation face = ultra && mine.isEmpty ()
            ? FACE_ULTRA
            : mine.isEmpty () ? FACES[frame] : mine.get (frame);

        // black behind the face
        g.m_280509_ (0, 0, sw, sh, 0xFF000000);

        // The face grows from full screen to 125%, or 150% for ultra, and stays centred, so its
        // edges spill past the screen.
        float scale = 1f + life * (ultra ? 0.5f : 0.25f);
        int fw = (int) (sw * scale);
        int fh = (int) (sh * scale);
        int x = (sw - fw) / 2;
        int y = (sh - fh) / 2;

        // jitter that grows as the scare plays
        long t = System.currentTimeMillis ();
        // Shake amplitude reaches 7 pixels, or 14 for ultra, at the end of the scare.
        int shake = (int) (life * (ultra ? 14 : 7));
        x += (int) (Mth.m_14031_ (t * 0.05f) * shake);
        y += (int) (Mth.m_14089_ (t * 0.07f) * shake);

        g.m_280163_ (face, x, y, 0f, 0f, fw, fh, fw, fh);
    }

}
