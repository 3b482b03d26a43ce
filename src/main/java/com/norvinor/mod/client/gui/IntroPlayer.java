package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/* 
 * Plays a frame sequence through a single texture.
 *
 * Frames are decoded on a background thread, a few ahead of the one on screen, and each
 * is uploaded into the one texture id this registers.
 */
public final class IntroPlayer implements AutoCloseable {

    
    /**
     * At most this many decoded frames wait in memory. The decoder blocks once the queue is full.
     */
    private static final int LOOKAHEAD = 6;

    private final List<Path> frames;
    private final ArrayBlockingQueue<NativeImage> ready = new ArrayBlockingQueue<> (LOOKAHEAD);
    private final AtomicBoolean stopped = new AtomicBoolean ();
    private final ResourceLocation id = NorviNorMod.id ("intro_stream");
    private DynamicTexture texture;
    /**
     * Count of frames uploaded so far, minus one. It is -1 before any upload.
     */
    private int shown = -1;

    
    private IntroPlayer (List<Path> frames) {
        this.frames = frames;
    }

    
    /**
     * Returns null for an empty list, so callers must check. The decoder starts at once and reads
     * every path in order a single time.
     */
    public static IntroPlayer open (List<Path> frames) {
        if (frames.isEmpty ()) {
            return null;
        }
        IntroPlayer player = new IntroPlayer (frames);
        // daemon, so it never keeps the game running
        Thread worker = new Thread (player::decodeAll, "NorviNor intro decoder");
        worker.setDaemon (true);
        worker.start ();
        return player;
    }

    
    public int frameCount () {
        return frames.size ();
    }

    
    /* The texture to draw for a given frame, advanced through whatever has been decoded
       so far. Returns null until the first frame is ready. */
    public ResourceLocation textureFor (int frame) {
        // Uploads queued frames one at a time until caught up. If decoding lags, the last uploaded
        // image stays. shown counts frames received, so a frame the decoder skipped puts later
        // ones one step behind their file index.
        while (shown < frame) {
            NativeImage next = ready.poll ();
            if (next == null) {
                break;
            }
            upload (next);
            shown++;
        }
        return texture == null ? null : id;
    }

    
    private void upload (NativeImage next) {
        try {
            // The first frame becomes the texture's own pixels and fixes its size for the rest of
            // the run.
            if (texture == null) {
                texture = new DynamicTexture (next);
                Minecraft.m_91087_ ().m_91097_ ().m_118495_ (id, texture);
                return;
            }
            // write into the existing texture when the size matches
            NativeImage target = texture.m_117991_ ();
            // A frame of a different size is not shown. It is still closed in the finally block,
            // and the previous image stays.
            if (target == null
                    || target.m_84982_ () != next.m_84982_ ()
                    || target.m_85084_ () != next.m_85084_ ()) {
                return;
            }
            target.m_85054_ (next);
            texture.m_117985_ ();
        } catch (Exception e) {
            // a failed frame is logged and skipped
            NorviNorMod.LOG.warn ("Intro frame upload failed: {}", e.toString ());
        } finally {
            // close the frame unless the texture took it as its own pixels
            if (texture != null && texture.m_117991_ () != next) {
                next.close ();
            }
        }
    }

    
    private void decodeAll () {
        for (Path frame : frames) {
            if (stopped.get ()) {
                return;
            }
            // The offer inside waits in 200 ms slices, so a stop is noticed within that time even
            // while the queue stays full.
            try (InputStream in = Files.newInputStream (frame)) {
                // jpg frames go through ImageIO, everything else through NativeImage
                NativeImage pixels = isJpeg (frame)
                    ? readJpeg (in)
                    : NativeImage.m_85058_ (in);
                // block rather than drop, so the sequence keeps its length
                boolean queued = false;
                while (!stopped.get () && !(queued = ready.offer (pixels, 200, TimeUnit.MILLISECONDS))) {
                }
                // Stopped: a frame never queued, or queued after close emptied the queue, is closed here.
                if (stopped.get () && (!queued || ready.remove (pixels))) {
                    pixels.close ();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends decoding.
                Thread.currentThread ().interrupt ();
                return;
            } catch (Exception e) {
                // a bad frame is logged and skipped
                NorviNorMod.LOG.warn ("Could not read intro frame {}: {}", frame.getFileName (), e.toString ());
            }
        }
    }

    
    private static boolean isJpeg (Path frame) {
        String name = frame.getFileName ().toString ().toLowerCase (Locale.ROOT);
        return name.endsWith (".jpg") || name.endsWith (".jpeg");
    }

    
    /* ImageIO hands back ARGB ints and NativeImage wants ABGR, so the channels are moved
       by hand. */
    private static NativeImage readJpeg (InputStream in) throws IOException {
        BufferedImage img = ImageIO.read (in);
        if (img == null) {
            throw new IOException ("not a readable image");
        }
        int width = img.getWidth ();
        int height = img.getHeight ();
        int[] argb = img.getRGB (0, 0, width, height, null, 0, width);

        NativeImage out = new NativeImage (width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red and blue swap places and green stays. For example, ARGB 0xFF112233 is
                // written as 0xFF332211.
                int c = argb[y * width + x];
                int alpha = 0xFF;   // always fully opaque
                int red = (c >> 16) & 0xFF;
                int green = (c >> 8) & 0xFF;
                int blue = c & 0xFF;
                out.m_84988_ (x, y, (alpha << 24) | (blue << 16) | (green << 8) | red);
            }
        }
        return out;
    }

    @Override
    public void close () {
        // Set first so the decoder stops waiting to offer. Queued frames that were never shown are
        // closed here.
        stopped.set (true);
        NativeImage leftover;
        while ((leftover = ready.poll ()) != null) {
            leftover.close ();
        }
        // A second call finds texture null and skips the release.
        if (texture != null) {
            Minecraft.m_91087_ ().m_91097_ ().m_118513_ (id);
            texture = null;
        }
    }

}
