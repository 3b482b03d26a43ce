/*
 * Decides whether an intro plays, loads its frames and shows them full screen at a fixed rate
 * before handing over to the screen given to create. create guards with a static once-per-launch
 * flag, then load picks a source in order: a frames folder, an intro.gif expanded once into PNGs,
 * loose images in the folder root, or the bundled frames. The frame index comes from wall-clock
 * time since construction, and finish ends playback whether the frames ran out or the user pressed
 * a key or clicked.
 */
package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.client.sound.BundledMedia;
import com.norvinor.mod.client.sound.IntroSound;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Plays the intro before the title screen.
 *
 * <p>Put {@code intro.gif} in the folder and it is expanded to frames the first
 * time. Numbered frame files work too.
 *
 * <p>Any key or click skips it.
 */
public class IntroScreen extends Screen {
    public static final String FOLDER = "norvinor-intro";

    /**
     * Frames per second; a frame's index is elapsed milliseconds times this over 1000, the same
     * rate the readme promises.
     */
    private static final int FPS = 16;

    /**
     * Static, so it lasts for the whole process; once set, create returns null and hasIntro
     * returns false.
     */
    private static boolean playedThisLaunch;

    private final Screen next;
    private final IntroPlayer player;
    /**
     * Taken when the screen is built, so playback time counts from construction rather than from
     * the first drawn frame.
     */
    private final long started = System.currentTimeMillis();

    private IntroScreen(Screen next, IntroPlayer player) {
        super(Component.m_237113_("LA PEACE"));
        this.next = next;
        this.player = player;
    }

    /** Returns the intro screen, or {@code null} when there is no intro or it already played. */
    public static Screen create(Screen next) {
        // The flag is set before anything is loaded, so a missing intro or a failed load also
        // counts as played and is not retried on a later call.
        if (playedThisLaunch) return null;
        playedThisLaunch = true;
        try {
            IntroPlayer player = load();
            if (player == null) {
                NorviNorMod.LOG.info("No intro to play.");
                return null;
            }
            NorviNorMod.LOG.info("Playing intro: {} frames.", player.frameCount());
            IntroSound.play();
            return new IntroScreen(next, player);
        } catch (Throwable t) {
            NorviNorMod.LOG.warn("Intro could not start", t);
            return null;
        }
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        long elapsed = System.currentTimeMillis() - started;
        // Example: 2,500 ms elapsed gives 2500 * 16 / 1000 = 40, the forty-first frame; with 48
        // frames the intro ends once elapsed reaches 3,000 ms. Frames are skipped, not slowed,
        // when drawing falls behind.
        int frame = (int) (elapsed * FPS / 1000);
        if (frame >= player.frameCount()) {
            finish();
            return;
        }

        // Opaque black under the frame, which stays visible whenever textureFor returns null;
        // frames are stretched to the whole screen without keeping their aspect ratio.
        gg.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
        ResourceLocation tex = player.textureFor(frame);
        if (tex != null) {
            gg.m_280163_(tex, 0, 0, 0, 0, f_96543_, f_96544_, f_96543_, f_96544_);
        }

        // After two seconds the translated skip hint appears centred 14 pixels above the bottom
        // edge in semi-transparent white.
        if (elapsed > 2000) {
            gg.m_280653_(f_96547_, Component.m_237115_("gui.norvinor.intro.skip"),
                    f_96543_ / 2, f_96544_ - 14, 0x66FFFFFF);
        }
    }

    /**
     * Shared exit for running out of frames, any key and any click; the sound is stopped and the
     * player closed before the next screen replaces this one.
     */
    private void finish() {
        IntroSound.stop();
        player.close();
        Minecraft.m_91087_().m_91152_(next);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        finish();
        return true;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        finish();
        return true;
    }

    @Override
    public boolean m_6913_() {
        // Returns false; Escape still ends the intro through the key handler above, which goes
        // through finish.
        return false;
    }

    // -- loading ----------------------------------------------------------------

    private static IntroPlayer load() throws IOException {
        Path root = Minecraft.m_91087_().f_91069_.toPath().resolve(FOLDER);
        if (!Files.isDirectory(root)) {
            // No folder yet: create it with a readme and use the built-in intro.
            Files.createDirectories(root);
            writeReadme(root);
            return bundled();
        }

        // A pre-expanded numbered frame set wins over everything.
        Path frames = root.resolve("frames");
        // A frames folder wins even over intro.gif; its files are listed by imagesIn, so playback
        // order is file-name order.
        if (IntroVideo.hasFrames(frames)) {
            return IntroPlayer.open(imagesIn(frames));
        }

        Path gif = root.resolve("intro.gif");
        if (Files.isRegularFile(gif)) {
            Path expanded = root.resolve("gif-frames");
            // Expansion happens once: while gif-frames already holds frames the GIF is not read
            // again, so a changed intro.gif needs that folder emptied first.
            if (!IntroVideo.hasFrames(expanded)) {
                expandGif(gif, expanded);
            }
            return IntroPlayer.open(imagesIn(expanded));
        }

        // Any loose PNG or JPEG frames sitting in the folder root.
        List<Path> loose = imagesIn(root);
        // A root holding only the readme and non-image files falls back to the bundled frames as
        // well.
        if (loose.isEmpty()) return bundled();
        return IntroPlayer.open(loose);
    }

    /**
     * The built-in intro frames. See {@link BundledMedia}.
     */
    private static IntroPlayer bundled() {
        return IntroPlayer.open(
                BundledMedia.list(BundledMedia.dir("intro", "frames"), ".jpg", ".png"));
    }

    private static List<Path> imagesIn(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var stream = Files.list(dir)) {
            // Names are lower-cased before the extension check, so FRAME.PNG counts; sorting is by
            // plain string, so 10.png comes before 2.png and zero-padded names like 0001.png keep
            // playback order.
            return stream.filter(p -> {
                String n = p.getFileName().toString().toLowerCase();
                return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg");
            }).sorted(Comparator.comparing(p -> p.getFileName().toString())).toList();
        }
    }

    /**
     * Expands a GIF into numbered PNGs.
     *
     * <p>GIF frames are often partial, so each frame is painted onto a running
     * canvas and the canvas is saved after every frame.
     */
    private static void expandGif(Path gif, Path outDir) throws IOException {
        Files.createDirectories(outDir);
        List<BufferedImage> expanded = readGif(gif);

        for (int i = 0; i < expanded.size(); i++) {
            // Names start at 0001 and are padded to four digits, so imagesIn's string sort keeps
            // them in GIF order.
            ImageIO.write(expanded.get(i), "PNG",
                    outDir.resolve(String.format("%04d.png", i + 1)).toFile());
        }
        NorviNorMod.LOG.info("Expanded {} to {} frames.", gif.getFileName(), expanded.size());
    }

    private static List<BufferedImage> readNumbered(Path dir) throws IOException {
        List<BufferedImage> out = new ArrayList<>();
        try (var stream = Files.list(dir)) {
            for (Path p : stream.filter(f -> {
                String n = f.getFileName().toString().toLowerCase();
                return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg");
            }).sorted(Comparator.comparing(f -> f.getFileName().toString())).toList()) {
                try (InputStream in = Files.newInputStream(p)) {
                    out.add(ImageIO.read(in));
                }
            }
        }
        return out;
    }

    private static List<BufferedImage> readGif(Path gif) throws IOException {
        List<BufferedImage> out = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif.toFile())) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            // No reader for the file means an empty list, and expandGif then writes no frames.
            if (!readers.hasNext()) return out;

            ImageReader reader = readers.next();
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream, so count is exact before the
            // loop starts.
            int count = reader.getNumImages(true);

            // The running canvas the partial frames get painted onto.
            BufferedImage canvas = null;
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                if (canvas == null) {
                    // Sized from the GIF's logical screen, which every frame is placed on. Each
                    // later frame is painted over the previous result, so its transparent pixels
                    // keep what was already shown.
                    IIOMetadataNode screen = (IIOMetadataNode) ((IIOMetadataNode) reader.getStreamMetadata()
                            .getAsTree("javax_imageio_gif_stream_1.0")).getElementsByTagName("LogicalScreenDescriptor").item(0);
                    canvas = new BufferedImage(Integer.parseInt(screen.getAttribute("logicalScreenWidth")),
                            Integer.parseInt(screen.getAttribute("logicalScreenHeight")), BufferedImage.TYPE_INT_ARGB);
                }
                // A partial frame is painted at its own offset on the logical screen.
                IIOMetadataNode place = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("ImageDescriptor").item(0);
                Graphics2D g = canvas.createGraphics();
                // Example: a 20 by 10 frame with left 30 and top 5 covers canvas columns 30 to 49
                // and rows 5 to 14; every other canvas pixel keeps what earlier frames left there.
                g.drawImage(frame, Integer.parseInt(place.getAttribute("imageLeftPosition")),
                        Integer.parseInt(place.getAttribute("imageTopPosition")), null);
                g.dispose();

                // Copy, or every entry ends up pointing at the final frame.
                BufferedImage complete = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                        BufferedImage.TYPE_INT_ARGB);
                complete.createGraphics().drawImage(canvas, 0, 0, null);
                out.add(complete);
            }
            reader.dispose();
        }
        return out;
    }

    @SuppressWarnings("unused")
    private static NativeImage toNative(BufferedImage img) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "PNG", bos);
        return NativeImage.m_85058_(new ByteArrayInputStream(bos.toByteArray()));
    }

    private static void writeReadme(Path root) throws IOException {
        // The readme's 16 a second matches FPS; it is written only when the folder is first
        // created, so later edits to it survive.
        Files.writeString(root.resolve("README.txt"), """
                The mod has its own intro. To replace it with yours, put one of these here:

                  1. intro.gif                  - one animated GIF.
                  2. frames/0001.png, 0002.png  - numbered frames, 16 a second.

                Sound: intro.wav in this folder.

                Any key or click skips it.
                """);
    }

    /** Whether there is an intro waiting, without consuming it. */
    public static boolean hasIntro() {
        // Reads the flag but never sets it, so calling this before create does not use up the
        // intro.
        if (playedThisLaunch) return false;
        // When BundledMedia.dir finds the bundled frames this is true whether or not the folder
        // exists, matching load's fallback to them.
        if (BundledMedia.dir("intro", "frames") != null) return true;

        try {
            Path root = FMLPaths.GAMEDIR.get().resolve(FOLDER);
            if (!Files.isDirectory(root)) return false;
            if (Files.isRegularFile(root.resolve("intro.gif"))) return true;
            if (IntroVideo.hasFrames(root.resolve("frames"))) return true;
            try (var s = Files.list(root)) {
                return s.anyMatch(p -> {
                    String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                    return n.endsWith(".png") || n.endsWith(".jpg");
                });
            }
        } catch (Exception e) {
            return false;
        }
    }
}
