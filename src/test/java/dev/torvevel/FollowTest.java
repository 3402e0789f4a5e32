/*
 * Checks how a calibrated Warden moves in FOLLOW and STAY. In FOLLOW it walks toward an owner
 * beyond 8 blocks and stops within 4, and for an owner 60 blocks off on solid ground it burrows,
 * keeping its chunk forced while digging and afterward, then waits out a cooldown before the next
 * trip. Water under the owner gives no trip, and a level reload drops leftover chunk tickets. In
 * STAY it refuses targets, keeps stopping its navigation, never digs and only sniffs now and then.
 * The warden starts on its owner at (0.5, 1, 0.5) and is in STAY after calibration.
 */
package dev.torvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import dev.torvevel.TorveVelEntity.WardenMode;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class FollowTest {
    private final TestWorld world = new TestWorld();
    private final ServerPlayer owner = world.player(0.5, 1, 0.5);
    private final TorveVelEntity warden = world.calibrated(owner, 0.5, 1, 0.5);

    /**
     * Lays the given block at y=0 over x 54 to 126 and z -6 to 6, so both 60.5 and the later 120.5
     * are over that ground, then puts the warden in FOLLOW with the owner 60 blocks off.
     */
    private void followOwnerSixtyBlocksOffOn(Block ground) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(54, 0, -6), new BlockPos(126, 0, 6))) {
            world.level.setBlock(pos, ground.defaultBlockState());
        }
        warden.setMode(WardenMode.FOLLOW);
        owner.setPos(60.5, 1, 0.5);
    }

    /**
     * True only if a walk target is set and its target is the owner object itself.
     */
    private boolean walksToOwner() {
        return warden.getBrain().getMemory(MemoryModuleType.WALK_TARGET).map(target -> target.target() == owner).orElse(false);
    }

    @Test
    void followWalksToTheOwnerPastEightBlocksAndStopsWithinFour() {
        warden.setMode(WardenMode.FOLLOW);
        // 10 blocks away, past 8, starts a walk to the owner; at 6 it keeps walking, and at 3,
        // within 4, the walk target is cleared.
        owner.setPos(10.5, 1, 0.5);
        world.tick(1);
        assertTrue(walksToOwner());

        owner.setPos(6.5, 1, 0.5);
        world.tick(1);
        assertTrue(walksToOwner());

        owner.setPos(3.5, 1, 0.5);
        world.tick(1);
        assertFalse(warden.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET));
    }

    @Test
    void aFarOwnerIsReachedByBurrowingWithBothChunksForcedUntilReleasedThenWaitsOutTheCooldown() {
        followOwnerSixtyBlocksOffOn(Blocks.STONE);

        // The first tick starts digging and forces the warden's own chunk (0, 0).
        world.tick(1);
        assertEquals(Pose.DIGGING, warden.getPose());
        assertEquals(SoundEvents.WARDEN_DIG, world.level.sounds.get(world.level.sounds.size() - 1).sound());
        assertEquals(Set.of(new ChunkPos(0, 0)), world.level.getForcedChunks());

        // Digging lasts 100 ticks: still digging after 99, emerging on the 100th, within 5*5*2 =
        // 50 squared distance (about 7 blocks) of the owner at y=1.
        world.tick(98);
        assertEquals(Pose.DIGGING, warden.getPose());
        world.tick(1);
        assertEquals(Pose.EMERGING, warden.getPose());
        assertTrue(warden.distanceToSqr(owner) <= 5 * 5 * 2 && warden.getY() == 1.0);
        // The forced chunk now is the one the warden emerged in.
        assertEquals(Set.of(ChunkPos.containing(warden.blockPosition())), world.level.getForcedChunks());

        // 134 ticks after emerging it is standing; the chunk stays forced for 39 more ticks and is
        // released on the 40th.
        world.tick(134);
        assertEquals(Pose.STANDING, warden.getPose());
        world.tick(39);
        assertFalse(world.level.getForcedChunks().isEmpty());
        world.tick(1);
        assertTrue(world.level.getForcedChunks().isEmpty());

        // Another 60-block gap: the warden stays standing for 159 ticks and digs again on the
        // 160th, so the cooldown ends 160 ticks after release.
        owner.setPos(120.5, 1, 0.5);
        world.tick(159);
        assertEquals(Pose.STANDING, warden.getPose());
        world.tick(1);
        assertEquals(Pose.DIGGING, warden.getPose());
    }

    @Test
    void anOwnerStandingInWaterGivesNoBurrowTrip() {
        // Water at the owner's feet: five ticks pass with no dig and no forced chunk.
        followOwnerSixtyBlocksOffOn(Blocks.WATER);

        world.tick(5);
        assertEquals(Pose.STANDING, warden.getPose());
        assertTrue(world.level.getForcedChunks().isEmpty());
    }

    @Test
    void loadingTheLevelDropsLeftoverBurrowTickets() {
        followOwnerSixtyBlocksOffOn(Blocks.STONE);
        world.tick(1);
        assertFalse(world.level.getForcedChunks().isEmpty());

        // Reinstating persistent chunks, as the level does when it loads, leaves no burrow ticket.
        world.level.reinstatePersistentChunks();
        assertTrue(world.level.getForcedChunks().isEmpty());
    }

    @Test
    void stayRefusesTargetsKeepsStillNeverDigsAndSniffs() {
        TorveVelEntity stranger = world.stranger(3, 1, 0);
        assertFalse(warden.canTargetEntity(stranger));
        assertFalse(warden.canAttack(stranger));

        // In STAY, navigation is stopped at least once on each of the 100 ticks, and the dig
        // cooldown memory stays set.
        int stops = warden.getNavigation().stopCalls;
        world.tick(100);
        assertEquals(Pose.STANDING, warden.getPose());
        assertTrue(warden.getNavigation().stopCalls >= stops + 100);
        assertTrue(warden.getBrain().hasMemoryValue(MemoryModuleType.DIG_COOLDOWN));

        // On tick 101 it sniffs with a sound, is standing again 40 ticks later, and the next 199
        // ticks play no sound.
        world.tick(1);
        assertEquals(Pose.SNIFFING, warden.getPose());
        assertEquals(SoundEvents.WARDEN_SNIFF, world.level.sounds.get(world.level.sounds.size() - 1).sound());
        world.tick(40);
        assertEquals(Pose.STANDING, warden.getPose());
        int sounds = world.level.sounds.size();
        world.tick(199);
        assertEquals(sounds, world.level.sounds.size());
    }
}
