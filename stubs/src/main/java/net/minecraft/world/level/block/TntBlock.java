// Plain stand-in for Minecraft's TntBlock, written from the mod's calls; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TntBlock extends Block {
    public TntBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
