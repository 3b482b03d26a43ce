// Plain stand-in for Minecraft's UseOnContext, written from the mod's calls; not the real class.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A right-click of an item on a block face. */
public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos pos;
    private final Direction face;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos pos, Direction face) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.pos = pos;
        this.face = face;
    }

    public Level m_43725_() {
        return level;
    }

    public Player m_43723_() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack m_43722_() {
        return stack;
    }

    public BlockPos m_8083_() {
        return pos;
    }

    public Direction m_43719_() {
        return face;
    }

    /** The way the player faces, north when there is no player. */
    public Direction m_8125_() {
        if (player == null) {
            return Direction.NORTH;
        }
        float yaw = player.m_146908_();
        int quarter = Math.floorMod(Math.round(yaw / 90.0F), 4);
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }
}
