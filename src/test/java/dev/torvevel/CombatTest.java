/*
 * Checks how a calibrated Warden in FOLLOW picks combat targets from what its owner does: the
 * first mob the owner hits becomes current, a nearer one takes over only after a cooldown, and a
 * mob that hits the owner is switched to at once. It also covers dropping a target that stays far
 * from the owner, never targeting the owner or its other wardens, STAY clearing combat, and
 * darkness being limited to the current target. Two unowned calibrated wardens serve as targets,
 * far at 20 blocks and near at about 3 blocks from the owner.
 */
package dev.torvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import dev.torvevel.TorveVelEntity.WardenMode;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import org.junit.jupiter.api.Test;

class CombatTest {
    private final TestWorld world = new TestWorld();
    private final ServerPlayer owner = world.player(0, 1, 0);
    private final TorveVelEntity warden = world.calibrated(owner, 2, 1, 0);
    private final TorveVelEntity far = world.stranger(20, 1, 0);
    private final TorveVelEntity near = world.stranger(1, 1, 3);

    /**
     * Combat needs FOLLOW, since STAY clears targets; one server tick runs before each test
     * starts.
     */
    CombatTest() {
        warden.setMode(WardenMode.FOLLOW);
        world.tick(1);
    }

    /**
     * Records the hit on the owner and ticks once, so the warden's next tick sees it.
     */
    private void ownerHits(LivingEntity target) {
        owner.setLastHurtMob(target);
        world.tick(1);
    }

    /**
     * Applies darkness with the warden as source and returns whether addEffect accepted it.
     */
    private boolean darkness(LivingEntity target) {
        return target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200), warden);
    }

    @Test
    void theFirstMobTheOwnerHitsBecomesCurrentAndANearerOneTakesOverAfterTheCooldown() {
        ownerHits(far);
        assertTrue(warden.isCurrentCombatTarget(far));
        // A freshly taken target starts at anger 100.
        assertEquals(100, warden.getActiveAnger(far));

        // Counting the tick inside ownerHits, 6 ticks after hitting near the target is still far;
        // by 31 ticks the cooldown is over and near is current.
        ownerHits(near);
        world.tick(5);
        assertTrue(warden.isCurrentCombatTarget(far));

        world.tick(25);
        assertTrue(warden.isCurrentCombatTarget(near));
        assertEquals(Optional.of(near), warden.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET));
        assertEquals(Activity.FIGHT, warden.getBrain().getActiveActivity());
    }

    @Test
    void aCombatTargetThatHitsTheOwnerIsSwitchedToAtOnce() {
        ownerHits(far);
        ownerHits(near);
        assertTrue(warden.isCurrentCombatTarget(far));

        // Being hurt by near overrides the cooldown: one tick is enough.
        owner.setLastHurtByMob(near);
        world.tick(1);
        assertTrue(warden.isCurrentCombatTarget(near));
    }

    @Test
    void aTargetFarFromTheOwnerFor100TicksIsDroppedWithItsAngerAndDarkness() {
        ownerHits(far);
        assertTrue(darkness(far));
        // At x=70 the target is 70 blocks from the owner at the origin.
        far.setPos(70, 1, 0);

        // 99 ticks away it is still the target; the 100th drops it, resets its anger to 0 and
        // removes the darkness.
        world.tick(99);
        assertTrue(warden.isCurrentCombatTarget(far));
        world.tick(1);
        assertFalse(warden.isCurrentCombatTarget(far));
        assertEquals(0, warden.getActiveAnger(far));
        assertFalse(far.hasEffect(MobEffects.DARKNESS));
    }

    @Test
    void theOwnerAndTheOwnersOtherWardensAreNeverTargetsAndStayClearsCombat() {
        // A second warden with the same owner counts like the owner and is never a target.
        TorveVelEntity sibling = world.calibrated(owner, 4, 1, 0);
        assertFalse(warden.canTargetEntity(owner) || warden.canAttack(owner));
        assertFalse(warden.canTargetEntity(sibling) || warden.canAttack(sibling));

        ownerHits(sibling);
        assertFalse(warden.isCurrentCombatTarget(sibling));

        ownerHits(far);
        // Switching to STAY clears the target and its anger at once, without any tick.
        warden.setMode(WardenMode.STAY);
        assertFalse(warden.isCurrentCombatTarget(far));
        assertEquals(0, warden.getActiveAnger(far));
    }

    @Test
    void darknessFromTheWardenOnlyReachesItsCurrentTarget() {
        ownerHits(far);

        assertTrue(darkness(far));
        assertFalse(darkness(near));
        assertFalse(near.hasEffect(MobEffects.DARKNESS));
        // The same darkness from the owner is accepted, so the refusal depends on the warden being
        // the source.
        assertTrue(near.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200), owner));
    }
}
