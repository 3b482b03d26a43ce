/*
 * Walks one player through the use of each mod item. La Peace answers, then cools down, then
 * reports diamonds once the diamond rule is known. The notebook opens its screen and places a
 * lapis shrine more than 219 blocks away, which a second use does not move. The carried La Peace
 * is placed once and refused a second time. The eye refuses outside Heaven without being used up.
 * The lapis sword and armour change the damage dealt and taken. Of the helpers, after returns only
 * the messages an action added, and taken measures one hit's health loss.
 */
package com.norvinor.mod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvinor.mod.Play;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;
import com.norvinor.mod.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.host.Start;

class ItemsTest {

    @Test
    void thePlayersItemsAnswerTheirUse() {
        Start game = Play.boot();
        Play.passGate(game);
        ServerPlayer p = game.player();
        ServerLevel level = p.m_284548_();
        WorldProgression wp = WorldProgression.get(level);

        hold(p, ModItems.LA_PEACE.get());
        assertEquals("[actionbar] La peace. Keep it close.", after(game, game::use).get(0));
        wp.advanceTo(Stage.DIAMOND_RULE_KNOWN);
        // A use right after the first one yields no message at all. After 40 ticks the same use
        // answers again, and since DIAMOND_RULE_KNOWN is now reached it gives the diamonds-left
        // line instead of the first one.
        assertTrue(after(game, game::use).isEmpty(), "cooling down");
        game.tick(40);
        assertTrue(after(game, game::use).get(0).startsWith("[actionbar] Diamonds left to burn: "));

        hold(p, ModItems.NOTEBOOK.get());
        game.use();
        game.tick(1);
        // One tick passes between the use and reading the screen.
        assertTrue(game.screen().startsWith("La Peace's Notebook"), game.screen());
        BlockPos shrine = wp.shrinePos();
        assertNotNull(shrine);
        // The bound is 219 * 219 = 47961, so the value compared is a squared distance: the shrine
        // lies more than 219 blocks from the player.
        assertTrue(shrine.m_123331_(p.m_20183_()) > 219 * 219);
        int lapis = 0;
        // The box spans (-3, -6, -3) to (3, 4, 3) around the shrine, which is 7 x 11 x 7 = 539
        // positions. More than 20 of them must be one of the two lapis blocks.
        for (BlockPos at : BlockPos.m_121940_(shrine.m_7918_(-3, -6, -3), shrine.m_7918_(3, 4, 3))) {
            if (level.m_8055_(at).m_60713_(Blocks.f_50060_) || level.m_8055_(at).m_60713_(Blocks.f_50059_)) lapis++;
        }
        assertTrue(lapis > 20, "lapis at the shrine: " + lapis);
        game.use();
        // A second notebook use must leave shrinePos unchanged, so the shrine is placed only once.
        assertEquals(shrine, wp.shrinePos());

        hold(p, ModItems.CARRIED_LA_PEACE.get());
        game.useOn(new BlockPos(2, 63, 2), Direction.UP);
        // She is placed against the top face of (2, 63, 2), so the search is around the block
        // above it, widened by 1. Exactly one must be found.
        List<NorviNorEntity> out = level.m_45976_(NorviNorEntity.class, new AABB(new BlockPos(2, 64, 2)).m_82400_(1));
        assertEquals(1, out.size());
        // A fresh stack is put in the hand, so the refusal comes from La Peace being out already
        // and not from an empty hand.
        hold(p, ModItems.CARRIED_LA_PEACE.get());
        assertEquals("[actionbar] La Peace is already out.", after(game, () -> game.useOn(new BlockPos(5, 63, 5), Direction.UP)).get(0));

        hold(p, ModItems.EYE_OF_LAPIS.get());
        assertEquals("[actionbar] The eye only works in Heaven.", after(game, game::use).get(0));
        // The count stays 1, so the refused use does not consume the eye.
        assertEquals(1, p.m_21205_().m_41613_());

        // The lapis sword adds its own damage to a bare hand's; full lapis armour softens a hit.
        Zombie zombie = EntityType.ZOMBIE.m_20615_(level);
        zombie.m_21557_(true);
        zombie.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        level.m_7967_(zombie);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        float bare = taken(game, zombie, () -> game.attack(zombie));
        hold(p, ModItems.LAPIS_SWORD.get());
        // The sword hit must take exactly bare + 3 + the tier's m_6631_, compared as floats with
        // no tolerance.
        assertEquals(bare + 3 + LapisTier.LAPIS.m_6631_(), taken(game, zombie, () -> game.attack(zombie)));
        float unarmoured = taken(game, p, () -> zombie.m_7327_(p));
        Item[] armour = {ModItems.LAPIS_BOOTS.get(), ModItems.LAPIS_LEGGINGS.get(), ModItems.LAPIS_CHESTPLATE.get(), ModItems.LAPIS_HELMET.get()};
        // Slots 0 to 3 of f_35975_ get boots, leggings, chestplate and helmet in that order, which
        // matches the armour array.
        for (int i = 0; i < 4; i++) p.m_150109_().f_35975_.set(i, new ItemStack(armour[i]));
        assertTrue(taken(game, p, () -> zombie.m_7327_(p)) < unarmoured);
        // The chestplate alone guards more than the leggings alone.
        p.m_150109_().f_35975_.replaceAll(worn -> ItemStack.f_41583_);
        p.m_150109_().f_35975_.set(2, new ItemStack(ModItems.LAPIS_CHESTPLATE.get()));
        float chest = taken(game, p, () -> zombie.m_7327_(p));
        p.m_150109_().f_35975_.set(2, ItemStack.f_41583_);
        p.m_150109_().f_35975_.set(1, new ItemStack(ModItems.LAPIS_LEGGINGS.get()));
        float legs = taken(game, p, () -> zombie.m_7327_(p));
        assertTrue(chest < legs, "chestplate " + chest + ", leggings " + legs);
    }

    /** The health the entity loses to the hit; then the hurt window passes. */
    private static float taken(Start game, LivingEntity hurt, Runnable hit) {
        // The health is read just before and just after the hit, with no tick between, so the
        // difference is this hit's loss alone. The 11 ticks that follow let the next call to taken
        // land a fresh hit.
        float before = hurt.m_21223_();
        hit.run();
        float lost = before - hurt.m_21223_();
        game.tick(11);
        return lost;
    }

    private static void hold(ServerPlayer p, Item item) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    private static List<String> after(Start game, Runnable action) {
        // The size before the action is where the returned view starts, so older messages are
        // skipped. If nothing new arrives the view is empty, which is what the cooldown check
        // relies on.
        int from = game.player().received().size();
        action.run();
        List<String> got = game.player().received();
        return got.subList(from, got.size());
    }
}
