/*
 * Checks that a kill near a sculk catalyst heals a damaged calibrated Warden by 1 health every 5
 * ticks, up to 10 in total, and cancels the game event while blooming the catalyst. A kill too far
 * from the catalyst, or a Warden already at full health, leaves health unchanged and lets both
 * ENTITY_DIE events through.
 */
package dev.torvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import org.junit.jupiter.api.Test;

class HealingTest {
    private final TestWorld world = new TestWorld();
    private final ServerPlayer owner = world.player(0, 1, 10);
    private final TorveVelEntity warden = world.calibrated(owner, 3, 1, 0);

    HealingTest() {
        // The catalyst sits at the origin; the warden is 3 blocks from it.
        world.level.setBlock(new BlockPos(0, 0, 0), Blocks.SCULK_CATALYST.defaultBlockState());
    }

    /**
     * Spawns a vanilla Warden at (x, 1, 0) and kills it with the owner as the damage source.
     */
    private void killWardenAt(double x) {
        world.warden(x, 1, 0).die(new DamageSource(owner));
    }

    @Test
    void aKillBesideTheCatalystHealsTheDamagedWardenAPulseAtATimeAndCancelsTheGameEvent() {
        warden.setHealth(400.0F);
        killWardenAt(-3);

        assertTrue(world.level.gameEvents.isEmpty());
        assertTrue(TestWorld.sounds(world.level, 0).contains(SoundEvents.SCULK_CATALYST_BLOOM));

        // Pulses fall on ticks 1, 6, 11 and so on; by tick 66 fourteen pulses would be due, but
        // health stops at 410, 10 above the start.
        world.tick(1);
        assertEquals(401.0F, warden.getHealth());
        world.tick(4);
        assertEquals(401.0F, warden.getHealth());
        world.tick(1);
        assertEquals(402.0F, warden.getHealth());
        world.tick(60);
        assertEquals(410.0F, warden.getHealth());
    }

    @Test
    void noCatalystInRangeOrAFullHealthWardenChangesNothing() {
        warden.setHealth(400.0F);
        // 12 blocks from the catalyst is out of range.
        killWardenAt(-12);
        world.tick(10);
        assertEquals(400.0F, warden.getHealth());

        // 500 is the calibrated Warden's maximum health.
        warden.setHealth(500.0F);
        killWardenAt(-3);
        world.tick(10);
        assertEquals(500.0F, warden.getHealth());
        assertEquals(List.of(GameEvent.ENTITY_DIE, GameEvent.ENTITY_DIE), world.level.gameEvents);
    }
}
