// Plain stand-in for Forge's ModLoadingContext, written from the mod's calls; not the real class.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The file goes in the game folder's config directory; it is created with defaults, or read, at once. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }
}
