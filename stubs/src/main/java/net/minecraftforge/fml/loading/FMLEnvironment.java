// Plain stand-in for Forge's FMLEnvironment, written for the stand-in loader; not the real class.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The running side; the single-player stand-in runs a client. Set by ModLoader. */
    public static Dist dist = "server".equalsIgnoreCase(System.getProperty("norvinor.dist")) ? Dist.DEDICATED_SERVER : Dist.CLIENT;
}
