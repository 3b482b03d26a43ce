package com.norvinor.mod.client.gui;

import com.norvinor.mod.NorviNorMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/* 
 * Player supplied jumpscare images.
 *
 * Read once at runtime from the norvinor-jumpscares folder in the game directory, so the
 * scare can be swapped by dropping files in and restarting.
 *
 * Images play in filename order. One image is held for the whole hit. Several become a
 * short animation that rushes at the screen.
 */
public final class CustomScares {

    
    private static final String FOLDER = "norvinor-jumpscares";

    /**
     * Scanning happens at most once per run, even when the first read fails. Nothing here resets
     * it, so new files need a restart.
     */
    private static boolean scanned;
    private static List<ResourceLocation> frames = List.of ();

    
    private CustomScares () {
    }

    
    /* every jumpscare the player has supplied, in play order. Empty when they haven't. */
    public static List<ResourceLocation> frames () {
        // Any failure in load leaves an empty list, which makes the overlay fall back to the
        // built-in faces.
        if (!scanned) {
            scanned = true;
            try {
                frames = load ();
            } catch (Exception e) {
                NorviNorMod.LOG.warn ("Could not read custom jumpscare images", e);
                frames = List.of ();
            }
        }
        return frames;
    }

    
    private static boolean isImage (Path path) {
        // The extension match ignores case, so PHOTO.JPG counts. Contents are not checked here,
        // and a bad file only fails at decode.
        String name = path.getFileName ().toString ().toLowerCase ();
        return name.endsWith (".png")
            || name.endsWith (".jpg")
            || name.endsWith (".jpeg")
            || name.endsWith (".bmp");
    }

    
    private static List<ResourceLocation> load () throws Exception {
        Path folder = Minecraft.m_91087_ ().f_91069_.toPath ().resolve (FOLDER);
        // The folder and README are created on first run so players can find where to drop files.
        // An existing README is never overwritten.
        if (!Files.isDirectory (folder)) {
            Files.createDirectories (folder);
        }
        if (!Files.exists (folder.resolve ("README.txt"))) {
            Files.writeString (folder.resolve ("README.txt"), """
                Put images in this folder to replace the jumpscare.

                PNG, JPG or BMP. They play in filename order, so name them 1.png,
                2.png, 3.png and so on. One image works fine; several become an
                animation, which is what makes it rush at the screen.

                Anything roughly square looks best. Restart the game after adding
                them.
                """);
        }

        List<Path> images;
        try (Stream<Path> stream = Files.list (folder)) {
            // Plain string order, so 10.png sorts before 2.png. Numbering 1, 2, 3 keeps its order
            // only up to nine files.
            images = stream
                .filter (CustomScares::isImage)
                .sorted (Comparator.comparing (p -> p.getFileName ().toString ()))
                .toList ();
        }
        if (images.isEmpty ()) {
            return List.of ();
        }

        List<ResourceLocation> out = new ArrayList<> (images.size ());
        // Ids follow the position in the sorted list. A skipped file leaves a gap in the id
        // numbers but not in the returned list.
        for (int i = 0; i < images.size (); i++) {
            try (InputStream in = Files.newInputStream (images.get (i))) {
                NativeImage pixels = NativeImage.m_85058_ (in);
                // one fixed name per position in the play order
                ResourceLocation id =
                    NorviNorMod.id ("custom_jumpscare_" + i);
                // DynamicTexture becomes the owner of the pixels, so we never close them ourselves.
                Minecraft.m_91087_ ().m_91097_ ()
                    .m_118495_ (id, new DynamicTexture (pixels));
                out.add (id);
            } catch (Exception e) {
                NorviNorMod.LOG.warn ("Skipping jumpscare image {}", images.get (i), e);
            }
        }
        NorviNorMod.LOG.info ("Loaded {} custom jumpscare frames from {}", out.size (), folder);
        // The returned list is unmodifiable.
        return List.copyOf (out);
    }

}
