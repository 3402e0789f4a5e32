/*
 * When a living entity other than a TorveVel dies on the server within 8 blocks of a sculk
 * catalyst, and a damaged TorveVel stands within 6 blocks of that catalyst, the death's experience
 * reward becomes pending healing for the TorveVel with the lowest health ratio. A particle and
 * sound trail runs from the corpse to the catalyst and on to the TorveVel. The dead entity's UUID
 * is held until the end of the current server tick, so that its ENTITY_DIE game event can be
 * cancelled. The tick handler pays out the pending healing per UUID in pulses of at most one
 * health, finding the entity across all loaded levels.
 */
package dev.torvevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = TorveVel.MODID)
public final class SculkCatalystHealingHandler {
    /**
     * Half-width of the cube searched around the death block, and also a spherical limit:
     * positions farther than 8 blocks (64 squared) are skipped.
     */
    private static final int DEATH_TO_CATALYST_RADIUS = 8;
    private static final double CATALYST_TO_WARDEN_RADIUS = 6.0D;
    /**
     * Squared once so the distance check compares squared distances and needs no square root.
     */
    private static final double CATALYST_TO_WARDEN_RADIUS_SQR =
            CATALYST_TO_WARDEN_RADIUS * CATALYST_TO_WARDEN_RADIUS;
    /**
     * Example: a death worth 7 experience gives a charge of 14 health.
     */
    private static final float HP_PER_XP = 2.0F;
    /**
     * After a pulse the cooldown is set to 4 and drops by one on each of the next four ticks, so
     * pulses land every fifth tick.
     */
    private static final int HEAL_INTERVAL_TICKS = 4;
    private static final float HEAL_PER_PULSE = 1.0F;
    /**
     * Healing owed per TorveVel UUID; new charges add to what is already owed.
     */
    private static final Map<UUID, Float> PENDING_HEAL = new HashMap<>();
    private static final Map<UUID, Integer> HEAL_COOLDOWNS = new HashMap<>();
    /**
     * UUIDs of deaths turned into healing during the current tick, cleared at the end of every
     * server tick.
     */
    private static final Set<UUID> CONSUMED_DEATH_EVENTS = new HashSet<>();

    private SculkCatalystHealingHandler() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity deadEntity = event.getEntity();
        if (!(deadEntity.level() instanceof ServerLevel level)) {
            return;
        }

        // A TorveVel's own death never feeds healing.
        if (deadEntity instanceof TorveVelEntity) {
            return;
        }

        // Returns a catalyst only if a damaged TorveVel is in range of it, so a null here means no
        // usable pair.
        BlockPos catalystPos = findNearestUsableCatalyst(level, deadEntity.blockPosition());
        if (catalystPos == null) {
            return;
        }

        // Searched again for the chosen catalyst, giving the TorveVel with the lowest
        // health-to-max ratio.
        TorveVelEntity warden = findBestWarden(level, catalystPos);
        if (warden == null) {
            return;
        }

        if (warden.getHealth() >= warden.getMaxHealth()) {
            return;
        }

        Entity sourceEntity = event.getSource().getEntity();
        // The reward is asked for with the killer taken from the damage source.
        int experience = deadEntity.getExperienceReward(level, sourceEntity);
        if (experience <= 0) {
            return;
        }

        float healCharge = experience * HP_PER_XP;
        if (healCharge <= 0.0F) {
            return;
        }

        // Only the charge is stored here; the actual healing happens later in the tick handler.
        addHealingCharge(warden, healCharge);
        CONSUMED_DEATH_EVENTS.add(deadEntity.getUUID());
        playTransferEffect(level, deadEntity.position(), catalystPos, warden);
    }

    // Cancels the death game event of deaths whose experience was already turned into warden healing.
    @SubscribeEvent
    public static void onVanillaGameEvent(VanillaGameEvent event) {
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }

        if (!event.getVanillaEvent().equals(GameEvent.ENTITY_DIE)) {
            return;
        }

        if (!(event.getCause() instanceof LivingEntity deadEntity)) {
            return;
        }

        // remove both checks and clears the mark, so each recorded death cancels at most one
        // ENTITY_DIE event.
        if (!CONSUMED_DEATH_EVENTS.remove(deadEntity.getUUID())) {
            return;
        }

        event.setCanceled(true);
    }

    private static BlockPos findNearestUsableCatalyst(ServerLevel level, BlockPos deathPos) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // The 17 by 17 by 17 cube holds 4913 block positions, each read on every qualifying death.
        BlockPos min = deathPos.offset(-DEATH_TO_CATALYST_RADIUS, -DEATH_TO_CATALYST_RADIUS, -DEATH_TO_CATALYST_RADIUS);
        BlockPos max = deathPos.offset(DEATH_TO_CATALYST_RADIUS, DEATH_TO_CATALYST_RADIUS, DEATH_TO_CATALYST_RADIUS);

        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!level.getBlockState(pos).is(Blocks.SCULK_CATALYST)) {
                continue;
            }

            double distance = pos.distSqr(deathPos);
            if (distance > DEATH_TO_CATALYST_RADIUS * DEATH_TO_CATALYST_RADIUS) {
                continue;
            }

            // Each catalyst found runs its own entity search. A catalyst counts only if a damaged
            // TorveVel is near it. Because the comparison is strict, the first catalyst found wins
            // ties.
            if (findBestWarden(level, pos) != null && distance < bestDistance) {
                bestDistance = distance;
                // immutable is needed because betweenClosed can reuse one mutable position across
                // the loop.
                best = pos.immutable();
            }
        }

        return best;
    }

    private static TorveVelEntity findBestWarden(ServerLevel level, BlockPos catalystPos) {
        Vec3 center = Vec3.atCenterOf(catalystPos);
        // The box is a fast pre-filter; the spherical check below trims its corners.
        AABB searchBox = new AABB(
                center.x - CATALYST_TO_WARDEN_RADIUS,
                center.y - CATALYST_TO_WARDEN_RADIUS,
                center.z - CATALYST_TO_WARDEN_RADIUS,
                center.x + CATALYST_TO_WARDEN_RADIUS,
                center.y + CATALYST_TO_WARDEN_RADIUS,
                center.z + CATALYST_TO_WARDEN_RADIUS
        );

        TorveVelEntity best = null;
        float lowestHealthRatio = Float.MAX_VALUE;

        for (TorveVelEntity warden : level.getEntitiesOfClass(TorveVelEntity.class, searchBox)) {
            // Full-health entities are skipped, so a null result also covers "all nearby are
            // healthy".
            if (!warden.isAlive() || warden.isRemoved() || warden.getHealth() >= warden.getMaxHealth()) {
                continue;
            }
            if (warden.position().distanceToSqr(center) > CATALYST_TO_WARDEN_RADIUS_SQR) {
                continue;
            }

            // Example: 100 of 500 health (0.2) beats 30 of 100 (0.3), so the larger but more
            // damaged one is chosen.
            float healthRatio = warden.getHealth() / warden.getMaxHealth();
            if (healthRatio < lowestHealthRatio) {
                lowestHealthRatio = healthRatio;
                best = warden;
            }
        }

        return best;
    }

    private static void addHealingCharge(TorveVelEntity warden, float amount) {
        UUID uuid = warden.getUUID();
        float current = PENDING_HEAL.getOrDefault(uuid, 0.0F);
        PENDING_HEAL.put(uuid, current + amount);
        // putIfAbsent keeps a running countdown, so a new charge does not delay the next pulse. A
        // new entry starts at 0 and heals on the next tick.
        HEAL_COOLDOWNS.putIfAbsent(uuid, 0);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Cleared before the early return, so the marks never outlive one tick even when nothing
        // is owed.
        CONSUMED_DEATH_EVENTS.clear();

        if (PENDING_HEAL.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, Float>> iterator = PENDING_HEAL.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Float> entry = iterator.next();
            UUID uuid = entry.getKey();
            float remaining = entry.getValue();

            TorveVelEntity warden = findLoadedWarden(event, uuid);
            // An entity not found in any loaded level loses its whole pending charge.
            if (warden == null || !warden.isAlive() || warden.isRemoved()) {
                iterator.remove();
                HEAL_COOLDOWNS.remove(uuid);
                continue;
            }

            if (warden.getHealth() >= warden.getMaxHealth()) {
                iterator.remove();
                HEAL_COOLDOWNS.remove(uuid);
                continue;
            }

            int cooldown = HEAL_COOLDOWNS.getOrDefault(uuid, 0);
            if (cooldown > 0) {
                HEAL_COOLDOWNS.put(uuid, cooldown - 1);
                continue;
            }

            float missingHealth = warden.getMaxHealth() - warden.getHealth();
            // Capped by the pulse size, by what is owed and by missing health. Example: 2.5 owed
            // with 0.4 missing heals 0.4.
            float healAmount = Math.min(HEAL_PER_PULSE, Math.min(remaining, missingHealth));
            if (healAmount <= 0.0F) {
                iterator.remove();
                HEAL_COOLDOWNS.remove(uuid);
                continue;
            }

            warden.heal(healAmount);
            remaining -= healAmount;
            HEAL_COOLDOWNS.put(uuid, HEAL_INTERVAL_TICKS);

            // The 0.001 tolerance drops float leftovers from repeated subtraction.
            if (remaining <= 0.001F || warden.getHealth() >= warden.getMaxHealth()) {
                iterator.remove();
                HEAL_COOLDOWNS.remove(uuid);
            } else {
                entry.setValue(remaining);
            }
        }
    }

    private static TorveVelEntity findLoadedWarden(ServerTickEvent.Post event, UUID uuid) {
        // Each pending entry scans every level by UUID, on every tick.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof TorveVelEntity warden) {
                return warden;
            }
        }
        return null;
    }

    private static void playTransferEffect(
            ServerLevel level,
            Vec3 deathPosition,
            BlockPos catalystPos,
            TorveVelEntity warden
    ) {
        Vec3 catalystCenter = Vec3.atCenterOf(catalystPos);
        // Aimed at 55% of the bounding-box height instead of the feet.
        Vec3 wardenCenter = new Vec3(warden.getX(), warden.getY() + warden.getBbHeight() * 0.55D, warden.getZ());

        // With 10 steps the line has 11 particles, counting both ends; the second line has 15.
        spawnParticleLine(level, deathPosition.add(0.0D, 0.6D, 0.0D), catalystCenter, 10);
        spawnParticleLine(level, catalystCenter, wardenCenter, 14);
        level.sendParticles(ParticleTypes.SCULK_SOUL, catalystCenter.x, catalystCenter.y + 0.25D, catalystCenter.z, 8, 0.3D, 0.25D, 0.3D, 0.02D);
        level.sendParticles(ParticleTypes.SCULK_SOUL, wardenCenter.x, wardenCenter.y, wardenCenter.z, 12, 0.35D, 0.55D, 0.35D, 0.025D);

        level.playSound(null, catalystPos, SoundEvents.SCULK_CATALYST_BLOOM, warden.getSoundSource(), 1.0F, 0.85F);
        warden.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 0.75F, 0.6F);
    }

    private static void spawnParticleLine(ServerLevel level, Vec3 start, Vec3 end, int steps) {
        for (int i = 0; i <= steps; i++) {
            // steps must be positive: with 0, the expression 0/0 gives NaN coordinates.
            double t = (double) i / steps;
            double x = start.x + (end.x - start.x) * t;
            double y = start.y + (end.y - start.y) * t;
            double z = start.z + (end.z - start.z) * t;
            level.sendParticles(ParticleTypes.SCULK_SOUL, x, y, z, 1, 0.025D, 0.025D, 0.025D, 0.008D);
        }
    }
}
