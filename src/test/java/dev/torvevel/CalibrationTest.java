/*
 * Checks that feeding calibrated warden flesh to a vanilla Warden replaces it with an owned
 * calibrated Warden that keeps the old position, yaw and health, then runs a 220-tick calibration
 * that ends in STAY. The other tests cover a creative player keeping the flesh, the cases where
 * feeding passes or changes nothing, and saving and loading the owner and mode with fallbacks for
 * bad stored values. JUnit makes a new instance for each test, so each test starts from its own
 * server, level and owner.
 */
package dev.torvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import dev.torvevel.TorveVelEntity.WardenMode;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.junit.jupiter.api.Test;

class CalibrationTest {
    /**
     * A fresh world for each test means sound and message lists start empty, so absolute indexes
     * like 0 and 2 below are reliable.
     */
    private final TestWorld world = new TestWorld();
    private final ServerPlayer owner = world.player(0, 0, 0);

    /**
     * Calls the item's own interactLivingEntity with the main hand and returns its result
     * unchanged, so tests see PASS or SUCCESS directly.
     */
    private InteractionResult feed(ItemStack stack, Player player, LivingEntity target) {
        return stack.getItem().interactLivingEntity(stack, player, target, InteractionHand.MAIN_HAND);
    }

    @Test
    void calibratedFleshTurnsAWardenIntoACalibratedWardenThatCalibratesFor220Ticks() {
        Warden warden = world.warden(3.5, 0, 4.5);
        warden.setYRot(90.0F);
        warden.setHealth(321.0F);
        // Two pieces so that a consumed piece shows as a drop from 2 to 1 rather than an empty
        // stack.
        ItemStack flesh = new ItemStack(TorveVel.CALIBRATED_WARDEN_FLESH.get(), 2);

        assertEquals(InteractionResult.SUCCESS, feed(flesh, owner, warden));

        assertEquals(1, flesh.getCount());
        assertTrue(warden.isRemoved());
        // Takes the first calibrated entity in the level, which is only right while the feeding
        // created the only one.
        TorveVelEntity calibrated = world.all(TorveVelEntity.class).get(0);
        assertTrue(calibrated.isOwnedBy(owner));
        // Yaw and health are floats, so they are cast to double to fit one list; 90.0F and 321.0F
        // convert exactly.
        assertEquals(List.of(3.5, 0.0, 4.5, 90.0, 321.0), List.of(calibrated.getX(), calibrated.getY(), calibrated.getZ(),
                (double) calibrated.getYRot(), (double) calibrated.getHealth()));
        assertTrue(calibrated.isPersistenceRequired());
        assertEquals("Warden calibrated!", owner.messages.get(0).getString());
        // Reads from index 0: the feeding plays exactly these two sounds, in this order.
        assertEquals(List.of(SoundEvents.SCULK_BLOCK_SPREAD, SoundEvents.AMETHYST_BLOCK_RESONATE), TestWorld.sounds(world.level, 0));
        assertFalse(world.level.particles.isEmpty());

        world.tick(80);
        // Reads from index 2, skipping the two feeding sounds, so the list holds only what the
        // first 80 calibration ticks played.
        assertEquals(List.of(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundEvents.WARDEN_HURT, SoundEvents.SCULK_BLOCK_SPREAD, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundEvents.WARDEN_ROAR, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundEvents.AMETHYST_BLOCK_RESONATE),
                TestWorld.sounds(world.level, 2));
        assertTrue(calibrated.isCalibrating());

        // 80 + 139 = 219 ticks and still calibrating; the single tick after that, the 220th, ends
        // it.
        world.tick(139);
        assertTrue(calibrated.isCalibrating());
        world.tick(1);
        assertFalse(calibrated.isCalibrating());
        assertEquals(WardenMode.STAY, calibrated.getMode());
    }

    @Test
    void aCreativePlayerKeepsTheFlesh() {
        owner.setGameMode(GameType.CREATIVE);
        ItemStack flesh = new ItemStack(TorveVel.CALIBRATED_WARDEN_FLESH.get());

        assertEquals(InteractionResult.SUCCESS, feed(flesh, owner, world.warden(2, 0, 0)));
        // In creative the one-piece stack stays at 1, although the result is still SUCCESS.
        assertEquals(1, flesh.getCount());
    }

    @Test
    void fleshIsRefusedByPlainFleshOtherMobsCalibratedWardensAndOnTheClient() {
        Warden warden = world.warden(2, 0, 0);
        ItemStack calibratedFlesh = new ItemStack(TorveVel.CALIBRATED_WARDEN_FLESH.get());

        // Plain warden flesh does nothing to a Warden; only the calibrated flesh converts.
        assertEquals(InteractionResult.PASS, feed(new ItemStack(TorveVel.WARDEN_FLESH.get()), owner, warden));
        assertEquals(InteractionResult.PASS, feed(calibratedFlesh, owner, world.player(1, 0, 0)));
        // The stranger is already calibrated, so a second feeding passes; it is also the one
        // TorveVelEntity counted below.
        assertEquals(InteractionResult.PASS, feed(calibratedFlesh, owner, world.stranger(5, 0, 0)));
        assertFalse(warden.isRemoved());

        // A client-side level: feeding there returns SUCCESS but removes nothing, uses no flesh
        // and adds no entity to the server world.
        Level client = new Level(true);
        // sendSystemMessage is overridden with an empty body, so any chat message is dropped
        // instead of recorded.
        Player clientPlayer = new Player(client) {
            @Override
            public void sendSystemMessage(Component message) {
            }
        };
        Warden clientWarden = EntityType.WARDEN.create(client);
        client.addFreshEntity(clientWarden);
        assertEquals(InteractionResult.SUCCESS, feed(calibratedFlesh, clientPlayer, clientWarden));
        assertFalse(clientWarden.isRemoved());
        assertEquals(1, calibratedFlesh.getCount());
        assertEquals(1, world.all(TorveVelEntity.class).size());
    }

    @Test
    void ownerAndModeAreSavedAndLoadedAndBadValuesFallBack() {
        TorveVelEntity calibrated = world.calibrated(owner, 2, 0, 0);
        calibrated.setMode(WardenMode.FOLLOW);
        ValueOutput saved = new ValueOutput();
        // saveWithoutId fills saved.values, which the ValueInput below reads back as the stored
        // map.
        calibrated.saveWithoutId(saved);

        TorveVelEntity loaded = TorveVel.CALIBRATED_WARDEN.get().create(world.level);
        loaded.load(new ValueInput(saved.values));
        assertEquals(owner.getUUID(), loaded.getOwnerUUID());
        assertEquals(WardenMode.FOLLOW, loaded.getMode());

        // Loading again onto the same entity: an unparseable UUID leaves no owner, and an unknown
        // mode name such as "SIT" reads as STAY.
        loaded.load(new ValueInput(Map.of("TorveVelOwner", "not-a-uuid", "TorveVelMode", "SIT")));
        assertNull(loaded.getOwnerUUID());
        assertEquals(WardenMode.STAY, loaded.getMode());
    }
}
