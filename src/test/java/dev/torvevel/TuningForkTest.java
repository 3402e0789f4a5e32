/*
 * Checks the tuning fork: a shift use with an echo shard in the off hand switches the mode stored
 * on the stack between Stay and Follow, with an action bar line and a resonate sound, and
 * right-clicking the owner's own calibrated Warden copies that mode to it. The tooltip shows the
 * stored mode and reads an unknown value as Stay. The last test checks that a missing gesture
 * passes, another owner's warden fails and a vanilla Warden passes, with nothing sent to the
 * player. The constructor puts the fork in the main hand and an echo shard in the off hand, and
 * holds shift.
 */
package dev.torvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import dev.torvevel.TorveVelEntity.WardenMode;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class TuningForkTest {
    private final TestWorld world = new TestWorld();
    private final ServerPlayer owner = world.player(0, 0, 0);
    private final AmethystTuningForkItem fork = TorveVel.AMETHYST_TUNING_FORK.get();
    private final ItemStack stack = new ItemStack(fork);

    TuningForkTest() {
        owner.setItemInHand(InteractionHand.MAIN_HAND, stack);
        owner.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.ECHO_SHARD));
        owner.setShiftKeyDown(true);
    }

    /**
     * The most recent packet sent to the owner, cast to an action bar packet to read its text.
     */
    private String lastActionBar() {
        Object packet = owner.connection.sent.get(owner.connection.sent.size() - 1);
        return ((ClientboundSetActionBarTextPacket) packet).text().getString();
    }

    private Level.PlayedSound lastSound() {
        return world.level.sounds.get(world.level.sounds.size() - 1);
    }

    @Test
    void shiftUseWithAnEchoShardCyclesTheModeAndRightClickAppliesItToTheOwnWarden() {
        TorveVelEntity warden = world.calibrated(owner, 3, 0, 0);

        // The first use switches from the stored Stay to Follow, with a higher pitch, 1.12.
        assertEquals(InteractionResult.SUCCESS, fork.use(world.level, owner, InteractionHand.MAIN_HAND));
        assertEquals(WardenMode.FOLLOW, AmethystTuningForkItem.getSelectedMode(stack));
        assertEquals("Tuning fork mode: Follow", lastActionBar());
        assertEquals(SoundEvents.AMETHYST_BLOCK_RESONATE, lastSound().sound());
        assertEquals(1.12F, lastSound().pitch());

        // The second use goes back to Stay at pitch 0.89, and the third leaves Follow selected for
        // the right-click below.
        fork.use(world.level, owner, InteractionHand.MAIN_HAND);
        assertEquals(WardenMode.STAY, AmethystTuningForkItem.getSelectedMode(stack));
        assertEquals("Tuning fork mode: Stay", lastActionBar());
        assertEquals(0.89F, lastSound().pitch());
        fork.use(world.level, owner, InteractionHand.MAIN_HAND);

        // Applying to a warden needs shift released.
        owner.setShiftKeyDown(false);
        int soundsBefore = world.level.sounds.size();
        assertEquals(InteractionResult.SUCCESS, fork.interactLivingEntity(stack, owner, warden, InteractionHand.MAIN_HAND));
        assertEquals(WardenMode.FOLLOW, warden.getMode());
        assertEquals("Warden mode set to Follow", lastActionBar());
        // Applying plays a resonate and then a sculk click, the last at the warden's x, 3.0.
        assertEquals(List.of(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundEvents.SCULK_CLICKING), TestWorld.sounds(world.level, soundsBefore));
        assertEquals(3.0, lastSound().x());
    }

    @Test
    void tooltipShowsTheStoredModeAndReadsAnUnknownOneAsStay() {
        // The component holds the mode's name as a plain string.
        stack.set(ModDataComponents.TUNING_FORK_MODE.get(), "FOLLOW");
        assertEquals(List.of("Mode: Follow", "",
                "Shift + right-click with an echo shard in your offhand to change the mode",
                "Right-click your calibrated Warden to apply the mode"), tooltip());

        // An unknown name such as "SIT" is shown as Stay.
        stack.set(ModDataComponents.TUNING_FORK_MODE.get(), "SIT");
        assertEquals("Mode: Stay", tooltip().get(0));
    }

    private List<String> tooltip() {
        List<String> lines = new ArrayList<>();
        // Collects each tooltip line as plain text, in order.
        fork.appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                line -> lines.add(line.getString()), TooltipFlag.NORMAL);
        return lines;
    }

    @Test
    void theForkPassesOrFailsWithoutTheGestureOrTheRightWarden() {
        TorveVelEntity warden = world.calibrated(owner, 3, 0, 0);
        TorveVelEntity othersWarden = world.calibrated(world.player(9, 0, 0), 6, 0, 0);
        othersWarden.setMode(WardenMode.STAY);
        stack.set(ModDataComponents.TUNING_FORK_MODE.get(), "FOLLOW");

        // Each call here lacks one part of the gesture: off hand, shift held on a warden, shift
        // released, no echo shard; each passes and changes nothing.
        assertEquals(InteractionResult.PASS, fork.use(world.level, owner, InteractionHand.OFF_HAND));
        assertEquals(InteractionResult.PASS, fork.interactLivingEntity(stack, owner, warden, InteractionHand.MAIN_HAND));
        owner.setShiftKeyDown(false);
        assertEquals(InteractionResult.PASS, fork.use(world.level, owner, InteractionHand.MAIN_HAND));
        owner.setShiftKeyDown(true);
        owner.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        assertEquals(InteractionResult.PASS, fork.use(world.level, owner, InteractionHand.MAIN_HAND));
        assertEquals(WardenMode.FOLLOW, AmethystTuningForkItem.getSelectedMode(stack));
        assertEquals(WardenMode.STAY, warden.getMode());

        // Another owner's warden fails and keeps its mode; a vanilla Warden passes.
        assertEquals(InteractionResult.FAIL, fork.interactLivingEntity(stack, owner, othersWarden, InteractionHand.MAIN_HAND));
        assertEquals(WardenMode.STAY, othersWarden.getMode());
        assertEquals(InteractionResult.PASS, fork.interactLivingEntity(stack, owner, world.warden(1, 0, 0), InteractionHand.MAIN_HAND));
        // None of these calls sent any packet to the owner.
        assertTrue(owner.connection.sent.isEmpty());
    }
}
