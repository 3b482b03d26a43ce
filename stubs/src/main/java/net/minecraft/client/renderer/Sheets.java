// Plain stand-in for Minecraft's Sheets, written from the mod's calls; not the real class.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class Sheets {
    private static final RenderType CUTOUT_BLOCK_SHEET =
            RenderType.of("cutout_block_sheet", new ResourceLocation("textures/atlas/blocks.png"));

    private Sheets() {}

    /** The layer for block-atlas models drawn with cut-out transparency. */
    public static RenderType m_110790_() {
        return CUTOUT_BLOCK_SHEET;
    }
}
