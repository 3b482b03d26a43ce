// Plain stand-in for Minecraft's BakedModel, written from the mod's calls; not the real class.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    /** The quads facing the given side; a null side gives the quads that face no one side. */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
}
