/*
 * Implements a player-owned warden that either stays in place or follows its owner, built on top
 * of the vanilla Warden brain. Each server AI step runs in a fixed order. A one-off calibration
 * sequence comes first and replaces everything else. Next comes an underground burrow teleport
 * back to a distant owner, then a combat system fed by the owner's own hits and by mobs that hurt
 * the owner. Only then does the vanilla brain run, followed by activity, follow and idle-sniff
 * overrides. The targeting overrides confine vanilla attacks to the single target this combat
 * system picks. Calibration progress is synced to clients, which drive a heartbeat sound and pulse
 * animation from it.
 */
package dev.torvevel;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.warden.AngerLevel;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * Subscribed to events only so the static burrow chunk-ticket controller gets registered;
 * everything else is per-entity state. Owner and mode are the only values written to the save, so
 * calibration, combat and burrow state start fresh after a reload.
 */
@EventBusSubscriber(modid = TorveVel.MODID)
public class TorveVelEntity extends Warden {

    /**
     * Length of calibration in ticks (eleven seconds at the normal 20 ticks per second); the stage
     * timings in tickCalibration and the heartbeat bands are fractions of it.
     */
    public static final int CALIBRATION_DURATION_TICKS = 220;
    /**
     * Remaining calibration ticks, synced so clients can drive the heartbeat from it; zero means
     * not calibrating, and only the server counts it down.
     */
    private static final EntityDataAccessor<Integer> CALIBRATION_TICKS = SynchedEntityData.defineId(
            TorveVelEntity.class,
            EntityDataSerializers.INT
    );

    /**
     * Length of one heart pulse; the pulse counter falls from this to zero and is divided by it,
     * giving an animation value from 1 down to 0.
     */
    private static final int CALIBRATION_HEART_PULSE_TICKS = 6;

    /**
     * Client-only pulse counter for the current and the previous tick; keeping both lets
     * getCalibrationHeartAnimation interpolate between ticks.
     */
    private int calibrationHeartAnimation = 0;
    private int calibrationHeartAnimationO = 0;
    /**
     * Client ticks left until the next heartbeat sound and pulse.
     */
    private int calibrationHeartbeatCooldown = 0;
    /**
     * Marks that the client heartbeat has been initialised for the current calibration, so the
     * counters are reset once when calibration starts and once when it ends.
     */
    private boolean clientCalibrationHeartbeatActive = false;

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to zero, so a freshly spawned entity is not calibrating.
        builder.define(CALIBRATION_TICKS, 0);
    }

    /**
     * Starts calibration at the full 220 ticks and freezes the entity: it cancels following, all
     * combat, its walk target, navigation and horizontal motion. Vertical velocity is kept so it
     * still falls. customServerAiStep then runs nothing but tickCalibration until the counter
     * reaches zero.
     */
    public void startCalibration() {
        this.entityData.set(CALIBRATION_TICKS, CALIBRATION_DURATION_TICKS);

        this.setPose(Pose.STANDING);
        this.followingOwner = false;
        this.clearCombatState();
        this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        this.getNavigation().stop();
        this.getMoveControl().setWait();
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
    }

    public boolean isCalibrating() {
        return this.entityData.get(CALIBRATION_TICKS) > 0;
    }

    public int getCalibrationTicks() {
        return this.entityData.get(CALIBRATION_TICKS);
    }

    /**
     * Fraction of calibration elapsed, with partialTick smoothing between ticks for rendering. For
     * example, 110 ticks remaining and a partial tick of 0.5 give (220 - 110 + 0.5) / 220, about
     * 0.502. When not calibrating it reports 1, as though finished.
     */
    public float getCalibrationProgress(float partialTick) {
        int remaining = this.getCalibrationTicks();
        if (remaining <= 0) {
            return 1.0F;
        }

        return Mth.clamp(
                (CALIBRATION_DURATION_TICKS - remaining + partialTick) / CALIBRATION_DURATION_TICKS,
                0.0F,
                1.0F
        );
    }

    /**
     * Heartbeat interval in ticks as a function of progress. It speeds up from 18 to 8 around the
     * middle of calibration, then slows back to 18 near the end. For example, progress 0.40 falls
     * in the under-0.53 band and beats every 8 ticks.
     */
    private int getCalibrationHeartbeatDelay() {
        float progress = this.getCalibrationProgress(0.0F);

        if (progress < 0.12F) {
            return 18;
        }

        if (progress < 0.24F) {
            return 14;
        }

        if (progress < 0.34F) {
            return 11;
        }

        if (progress < 0.53F) {
            return 8;
        }

        if (progress < 0.78F) {
            return 10;
        }

        if (progress < 0.90F) {
            return 14;
        }

        return 18;
    }

    /**
     * Pulse strength for rendering, from 1 just after a beat down to 0, interpolated between the
     * previous and the current counter. For example, counters 4 and 3 at partial tick 0.5 give 3.5
     * / 6, about 0.58. Returns 0 whenever calibration is off.
     */
    public float getCalibrationHeartAnimation(float partialTick) {
        if (!this.isCalibrating()) {
            return 0.0F;
        }

        return Mth.lerp(partialTick, this.calibrationHeartAnimationO, this.calibrationHeartAnimation) / CALIBRATION_HEART_PULSE_TICKS;
    }

    /**
     * Advances the client heartbeat by one tick. Because the cooldown starts at zero, the first
     * calibrating tick beats immediately. Each beat restarts the six-tick pulse and schedules the
     * next beat from getCalibrationHeartbeatDelay. The sound is played locally on this client, not
     * broadcast.
     */
    private void tickCalibrationHeartbeatClient() {
        if (!this.clientCalibrationHeartbeatActive) {
            this.clientCalibrationHeartbeatActive = true;
            this.calibrationHeartbeatCooldown = 0;
            this.calibrationHeartAnimation = 0;
            this.calibrationHeartAnimationO = 0;
        }

        // The old value is saved before the decrement so interpolation has both ends of this tick.
        this.calibrationHeartAnimationO = this.calibrationHeartAnimation;

        if (this.calibrationHeartAnimation > 0) {
            this.calibrationHeartAnimation--;
        }

        if (this.calibrationHeartbeatCooldown > 0) {
            this.calibrationHeartbeatCooldown--;
        }

        if (this.calibrationHeartbeatCooldown <= 0) {
            // A beat sets the pulse back to full; with a delay of 8, the cooldown reaches zero
            // again eight ticks later.
            this.calibrationHeartAnimation = CALIBRATION_HEART_PULSE_TICKS;
            this.calibrationHeartbeatCooldown = this.getCalibrationHeartbeatDelay();

            this.level().playLocalSound(
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT,
                    this.getSoundSource(),
                    5.0F,
                    this.getVoicePitch(),
                    false
            );
        }
    }

    /**
     * Returns the heartbeat to its idle state so the next calibration starts with an immediate
     * beat.
     */
    private void resetCalibrationHeartbeatClient() {
        this.clientCalibrationHeartbeatActive = false;
        this.calibrationHeartbeatCooldown = 0;
        this.calibrationHeartAnimation = 0;
        this.calibrationHeartAnimationO = 0;
    }

    /**
     * On clients during calibration, the entity is made silent for the duration of the vanilla
     * tick, so sounds that the base tick gates on silence are suppressed and the calibration
     * heartbeat plays instead. Silence is restored afterwards only if the entity was not already
     * silent. An entity silenced elsewhere therefore stays silent and gets no heartbeat either.
     */
    @Override
    public void tick() {
        boolean clientSide = this.level().isClientSide();
        // Read once before the vanilla tick so the silencing, its restoration and the heartbeat
        // all act on the same value within this tick.
        boolean calibrating = this.isCalibrating();
        boolean wasSilent = this.isSilent();

        if (clientSide && calibrating && !wasSilent) {
            this.setSilent(true);
        }

        super.tick();

        if (clientSide && calibrating && !wasSilent) {
            this.setSilent(false);
        }

        // Once calibration ends on this client, the heartbeat state is reset a single time,
        // guarded by the active flag.
        if (clientSide) {
            if (calibrating) {
                if (!wasSilent) {
                    this.tickCalibrationHeartbeatClient();
                }
            } else if (this.clientCalibrationHeartbeatActive) {
                this.resetCalibrationHeartbeatClient();
            }
        }
    }

    /**
     * Server side of calibration, called each AI step instead of the vanilla AI. It re-freezes the
     * entity, emits effects keyed to the elapsed tick and counts the synced value down by one.
     * Elapsed runs from 0 on the first tick to 219 on the last, so each exact-tick check below
     * fires once per calibration.
     */
    private void tickCalibration(ServerLevel level) {
        if (!this.isCalibrating()) {
            return;
        }

        // Movement is stopped on every tick, not only at the start, so nothing moves the entity
        // off its spot during the sequence.
        this.getNavigation().stop();
        this.getMoveControl().setWait();
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        this.setPose(Pose.STANDING);

        int remaining = this.getCalibrationTicks();
        int elapsed = CALIBRATION_DURATION_TICKS - remaining;
        float progress = elapsed / (float) CALIBRATION_DURATION_TICKS;

        // Particles come from a little above the middle of the bounding box.
        double particleY = this.getY() + this.getBbHeight() * 0.55D;

        // Ticks at which each crystal stage completes, rounded from fractions of the duration:
        // 31.9 becomes 32, 52.8 becomes 53, 74.8 becomes 75 and 94.6 becomes 95.
        int leftCrystalCompleteTick = Math.round(CALIBRATION_DURATION_TICKS * 0.145F);
        int rightSmallCrystalCompleteTick = Math.round(CALIBRATION_DURATION_TICKS * 0.2400F);
        int rightLargeCrystalCompleteTick = Math.round(CALIBRATION_DURATION_TICKS * 0.3400F);
        int headCrystalCompleteTick = Math.round(CALIBRATION_DURATION_TICKS * 0.4300F);

        // Ambient particles on every fifth tick, 44 bursts in all, denser during the crystal
        // stages: 2 before progress 0.145, 4 up to 0.34, 6 up to 0.43, then 2 again.
        if (elapsed % 5 == 0) {
            int particleCount;

            if (progress < 0.145F) {
                particleCount = 2;
            } else if (progress < 0.34F) {
                particleCount = 4;
            } else if (progress < 0.43F) {
                particleCount = 6;
            } else {
                particleCount = 2;
            }

            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    this.getX(),
                    particleY,
                    this.getZ(),
                    particleCount,
                    this.getBbWidth() * 0.55D,
                    this.getBbHeight() * 0.45D,
                    this.getBbWidth() * 0.55D,
                    0.02D
            );
        }

        // Opening chime and burst on the very first calibration tick.
        if (elapsed == 0) {
            this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.90F, 0.55F);

            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    this.getX(),
                    particleY,
                    this.getZ(),
                    8,
                    0.55D,
                    0.90D,
                    0.55D,
                    0.02D
            );
        }

        // Cristal 1:
        if (elapsed == leftCrystalCompleteTick) {
            // Fires at elapsed tick 32 with a louder, higher resonance than the opening. Each
            // later crystal raises the volume, pitch, particle count, spread and speed again.
            this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.15F, 0.72F);

            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    this.getX(),
                    particleY,
                    this.getZ(),
                    14,
                    0.60D,
                    0.95D,
                    0.60D,
                    0.035D
            );
        }

        // Cristal 2:
        if (elapsed == rightSmallCrystalCompleteTick) {
            // Fires at elapsed tick 53 with 20 particles.
            this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.30F, 0.88F);

            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    this.getX(),
                    particleY,
                    this.getZ(),
                    20,
                    0.70D,
                    1.05D,
                    0.70D,
                    0.040D
            );
        }

        // Cristal 3:
        if (elapsed == rightLargeCrystalCompleteTick) {
            // Fires at elapsed tick 75 with 28 particles.
            this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.50F, 1.05F);

            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    this.getX(),
                    particleY,
                    this.getZ(),
                    28,
                    0.80D,
                    1.20D,
                    0.80D,
                    0.050D
            );
        }

        // Cristal 4:
        if (elapsed == headCrystalCompleteTick) {
            // Final crystal at elapsed tick 95. It adds an end-rod burst a quarter block higher on
            // top of the largest portal burst.
            this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.90F, 1.28F);

            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    this.getX(),
                    particleY,
                    this.getZ(),
                    42,
                    1.00D,
                    1.40D,
                    1.00D,
                    0.070D
            );

            level.sendParticles(
                    ParticleTypes.END_ROD,
                    this.getX(),
                    particleY + 0.25D,
                    this.getZ(),
                    10,
                    0.60D,
                    0.90D,
                    0.60D,
                    0.020D
            );
        }

        // Resistência por estágios:
        int resistanceStage1 = Math.round(CALIBRATION_DURATION_TICKS * 0.20F);
        // Resistance cues fall on the rounded ticks 44, 70, 90, 110, 123, 143 and 161, interleaved
        // with the crystal ticks. The loudest comes at 110, the midpoint, and the last three fade
        // in volume and pitch.
        if (elapsed == resistanceStage1) {
            this.playSound(SoundEvents.WARDEN_HURT, 1.35F, 0.78F);
            this.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 1.10F, 0.72F);
        }

        // 220 * 0.32 is 70.4, which rounds down to tick 70.
        int resistanceStage2 = Math.round(CALIBRATION_DURATION_TICKS * 0.32F);
        if (elapsed == resistanceStage2) {
            this.playSound(SoundEvents.WARDEN_ROAR, 1.45F, 0.84F);
            this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 0.90F, 0.78F);
        }

        int resistanceStage3 = Math.round(CALIBRATION_DURATION_TICKS * 0.41F);
        if (elapsed == resistanceStage3) {
            this.playSound(SoundEvents.WARDEN_HURT, 1.55F, 0.68F);
            this.playSound(SoundEvents.SCULK_CATALYST_BLOOM, 1.20F, 0.62F);
        }

        int resistanceStage4 = Math.round(CALIBRATION_DURATION_TICKS * 0.50F);
        if (elapsed == resistanceStage4) {
            this.playSound(SoundEvents.WARDEN_ROAR, 1.80F, 0.70F);
            this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.10F, 0.65F);
            this.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 1.35F, 0.55F);
        }

        int resistanceStage5 = Math.round(CALIBRATION_DURATION_TICKS * 0.56F);
        if (elapsed == resistanceStage5) {
            this.playSound(SoundEvents.WARDEN_HURT, 1.10F, 0.58F);
            this.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 0.85F, 0.50F);
        }

        int resistanceStage6 = Math.round(CALIBRATION_DURATION_TICKS * 0.65F);
        if (elapsed == resistanceStage6) {
            this.playSound(SoundEvents.SCULK_CATALYST_BLOOM, 0.70F, 0.48F);
        }

        int resistanceStage7 = Math.round(CALIBRATION_DURATION_TICKS * 0.73F);
        if (elapsed == resistanceStage7) {
            this.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 0.45F, 0.42F);
        }

        // The counter is clamped when written back, so the synced value never goes below zero.
        remaining--;
        this.entityData.set(CALIBRATION_TICKS, Math.max(remaining, 0));

        // On the final tick the idle sniff timer restarts at 100, so an entity in STAY mode waits
        // before its first sniff after calibration.
        if (remaining <= 0) {
            this.ambientSniffCooldown = 100;
            this.ambientSniffTicks = 0;
        }
    }
    
    /**
     * Chunk-ticket controller for burrow travel. Tickets are keyed by this entity's UUID, and
     * forceBurrowChunk keeps at most one chunk forced per entity. Burrow state is not saved, so a
     * ticket restored from disk would have no entity left to release it; that is why the callback
     * discards them.
     */
    private static final TicketController BURROW_TICKET_CONTROLLER = new TicketController(
            Identifier.fromNamespaceAndPath("torvevel", "burrow"),
            (level, ticketHelper) -> {
                // Remove todos os tickets de entidade que sobraram ao carregar o mundo
                for (UUID owner : ticketHelper.getEntityTickets().keySet()) {
                    ticketHelper.removeAllTickets(owner);
                }
            }
    );

    @SubscribeEvent
    public static void registerTicketControllers(RegisterTicketControllersEvent event) {
        // forceChunk calls on the controller depend on it having been registered through this
        // event.
        event.register(BURROW_TICKET_CONTROLLER);
    }

    /**
     * STAY keeps the entity in place and out of combat; FOLLOW lets it walk after its owner,
     * burrow to the owner and fight for them.
     */
    public enum WardenMode {
        STAY,
        FOLLOW
    }

    /**
     * NONE when not travelling; BURROWING while sinking at the start point; EMERGING after the
     * teleport, while rising beside the owner.
     */
    private enum BurrowTravelState {
        NONE,
        BURROWING,
        EMERGING
    }

    /**
     * Looked up as a player through the entity's level whenever needed; null leaves the entity
     * unowned, which disables following, combat and burrowing.
     */
    private UUID ownerUUID;
    /**
     * Defaults to STAY for new entities, and setMode and readAdditionalSaveData fall back to it.
     */
    private WardenMode mode = WardenMode.STAY;

    /**
     * STAY-mode idle timers: ticks until the next sniff and ticks left in the current sniff.
     */
    private int ambientSniffCooldown = 100;
    private int ambientSniffTicks = 0;

    /**
     * Follow hysteresis: following starts beyond 8 blocks and stops within 4. Between 4 and 8
     * blocks the previous state is kept, so the entity does not stutter at a single boundary.
     */
    private static final double FOLLOW_START_DISTANCE_SQR = 64.0D;
    private static final double FOLLOW_STOP_DISTANCE_SQR = 16.0D;
    private static final double FOLLOW_SPEED = 1.0D;

    /**
     * Carried between ticks so the hysteresis knows whether a follow walk is under way.
     */
    private boolean followingOwner = false;

    /**
     * A target is dropped after 100 consecutive ticks (five seconds) with the owner more than 64
     * blocks from it; coming back within range resets its count.
     */
    private static final double COMBAT_LEASH_DISTANCE_SQR = 64.0D * 64.0D;
    private static final int COMBAT_LEASH_GRACE_TICKS = 100;

    /**
     * A mob that hurts the owner within 10 blocks triggers defence. Defence holds while the mob
     * stays within 14 blocks and has hurt the owner in the last 100 ticks, and a new defence
     * target is locked in for at least 40 ticks.
     */
    private static final double DEFENSE_ACTIVATE_DISTANCE_SQR = 10.0D * 10.0D;
    private static final double DEFENSE_RELEASE_DISTANCE_SQR = 14.0D * 14.0D;
    private static final int THREAT_MEMORY_TICKS = 100;
    private static final int MIN_THREAT_LOCK_TICKS = 40;

    /**
     * Normal priority is re-evaluated every 10 ticks. A switch needs 20 ticks since the last
     * switch and a score at most 80 percent of the current target's. Distance to the owner weighs
     * 0.7 in the score and distance to this entity 0.3.
     */
    private static final int TARGET_REEVALUATE_INTERVAL = 10;
    private static final int NORMAL_SWITCH_COOLDOWN_TICKS = 20;
    private static final double NORMAL_SWITCH_THRESHOLD = 0.80D;
    private static final double OWNER_DISTANCE_WEIGHT = 0.70D;
    private static final double WARDEN_DISTANCE_WEIGHT = 0.30D;

    /**
     * Burrow travel starts beyond 48 blocks from the owner, sinks for 100 ticks and rises for 134.
     * An emergency finish is forced once travel passes 320 ticks in total. A burrow that ends with
     * the owner nearby blocks another for 200 ticks, and the arrival chunk stays forced for 40
     * more ticks.
     */
    private static final double BURROW_TELEPORT_TRIGGER_DISTANCE_SQR = 48.0D * 48.0D;
    private static final int BURROW_TELEPORT_COOLDOWN_TICKS = 200;
    private static final int BURROWING_DURATION_TICKS = 100;
    private static final int EMERGING_DURATION_TICKS = 134;
    private static final int BURROW_FAILSAFE_TICKS = 320;
    private static final int POST_BURROW_PROTECTION_TICKS = 40;

    /**
     * Cooldown before another burrow, ticks left in the current phase, total ticks since the
     * burrow started, and ticks left before the arrival chunk is released.
     */
    private int burrowTeleportCooldown = 0;
    private int burrowTravelTicks = 0;
    private int burrowSafetyTicks = 0;
    private int postBurrowProtectionTicks = 0;
    private BurrowTravelState burrowTravelState = BurrowTravelState.NONE;
    /**
     * The chunk currently held by this entity's burrow ticket, or null.
     */
    private ChunkPos forcedBurrowChunk = null;

    /**
     * Kept in the order the owner marked them; in findBestNormalTarget the earlier target wins a
     * tie.
     */
    private final Set<LivingEntity> combatTargets = new LinkedHashSet<>();
    /**
     * The one target the vanilla brain may pursue; in FOLLOW mode canTargetEntity and canAttack
     * reject every other entity.
     */
    private LivingEntity ownerAttackTarget = null;

    /**
     * Per-target records keyed by UUID: consecutive ticks beyond leash range, and the last tick
     * each target hurt the owner within defence range.
     */
    private final Map<UUID, Integer> targetLeashTicks = new HashMap<>();
    private final Map<UUID, Integer> lastOwnerThreatTick = new HashMap<>();

    /**
     * Defence lock: the locked attacker and the tick before which it may not be replaced.
     */
    private LivingEntity defenseLockedTarget = null;
    private int defenseLockUntilTick = 0;
    /**
     * Starts far in the past so the first switch is never held back by the switch cooldown.
     */
    private int lastTargetSwitchTick = -100000;
    /**
     * Earliest tick for the next normal re-evaluation; setting it to the current tick forces one
     * on this tick's priority update.
     */
    private int nextTargetReevaluationTick = 0;

    /**
     * Last seen owner-hit and owner-hurt timestamps; -1 means no baseline yet, so the first
     * reading is only recorded and never treated as a new event.
     */
    private int lastOwnerAttackTimestamp = -1;
    private int lastOwnerHurtTimestamp = -1;

    public TorveVelEntity(EntityType<? extends TorveVelEntity> entityType, Level level) {
        super(entityType, level);
        // Marks the entity as persistent so it is not despawned like a wild mob.
        this.setPersistenceRequired();
    }

    /**
     * On clients, whenever synced data changes, stops the animation that conflicts with the
     * current pose. Digging stops the emerge animation, emerging stops the digging one, and
     * standing stops both. Burrow travel and its fallbacks therefore cannot leave a dig or emerge
     * animation playing after the pose has moved on.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);

        if (!this.level().isClientSide()) {
            return;
        }

        // Either animation state may still be null if this runs before those fields are set, so
        // both are checked.
        if (this.diggingAnimationState == null || this.emergeAnimationState == null) {
            return;
        }

        switch (this.getPose()) {
            case DIGGING -> this.emergeAnimationState.stop();
            case EMERGING -> this.diggingAnimationState.stop();
            case STANDING -> {
                this.diggingAnimationState.stop();
                this.emergeAnimationState.stop();
            }
            default -> {
            }
        }
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    public boolean hasOwner() {
        return this.ownerUUID != null;
    }

    public boolean isOwnedBy(Player player) {
        return this.ownerUUID != null && this.ownerUUID.equals(player.getUUID());
    }

    public WardenMode getMode() {
        return this.mode;
    }

    public void setMode(WardenMode mode) {
        // A null mode falls back to STAY. Entering STAY drops all combat, following and walking.
        // Burrow state is cleared too unless a burrow is in progress, which is left to run on.
        this.mode = mode != null ? mode : WardenMode.STAY;

        if (this.mode == WardenMode.STAY) {
            this.clearCombatState();
            this.followingOwner = false;
            this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            this.getNavigation().stop();
            if (!this.isBurrowTeleportActive()) {
                this.clearBurrowTravelState();
            }
        }
    }

    public boolean isStayMode() {
        return this.mode == WardenMode.STAY;
    }

    public boolean isFollowMode() {
        return this.mode == WardenMode.FOLLOW;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);

        // The owner is written only when present, so the key is missing for an unowned entity.
        if (this.ownerUUID != null) {
            output.putString("TorveVelOwner", this.ownerUUID.toString());
        }

        output.putString("TorveVelMode", this.mode.name());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);

        // A missing or malformed owner string leaves the entity unowned, and an unknown mode name
        // falls back to STAY, so a damaged save still loads.
        String ownerString = input.getStringOr("TorveVelOwner", "");
        if (!ownerString.isEmpty()) {
            try {
                this.ownerUUID = UUID.fromString(ownerString);
            } catch (IllegalArgumentException exception) {
                this.ownerUUID = null;
            }
        } else {
            this.ownerUUID = null;
        }

        String modeString = input.getStringOr("TorveVelMode", WardenMode.STAY.name());
        try {
            this.mode = WardenMode.valueOf(modeString);
        } catch (IllegalArgumentException exception) {
            this.mode = WardenMode.STAY;
        }
    }

    private boolean hasValidOwnerAttackTarget() {
        // True only while the chosen target is set, still in the combat set and still passes
        // isValidCommandTarget.
        return this.ownerAttackTarget != null
                && this.combatTargets.contains(this.ownerAttackTarget)
                && this.isValidCommandTarget(this.ownerAttackTarget);
    }

    public boolean isCurrentCombatTarget(LivingEntity entity) {
        // Compared by identity, and only while that target is still valid.
        return this.ownerAttackTarget == entity
                && this.hasValidOwnerAttackTarget();
    }

    private boolean isSameOwnerTorveVel(Entity entity) {
        // True for this entity itself and for any other instance with the same non-null owner; two
        // unowned instances do not count as allies.
        if (entity instanceof TorveVelEntity otherWarden) {
            if (otherWarden == this) {
                return true;
            }

            UUID thisOwner = this.getOwnerUUID();
            UUID otherOwner = otherWarden.getOwnerUUID();

            return thisOwner != null
                    && otherOwner != null
                    && thisOwner.equals(otherOwner);
        }

        return false;
    }

    /**
     * Decides whether an entity may join combat or stay in it: alive, present, in the same level,
     * and not this entity, its owner or an ally. It ends with the base Warden's canTargetEntity
     * rather than this class's override. The override would reject anything but the current
     * target, which would block adding or switching to new targets.
     */
    private boolean isValidCommandTarget(LivingEntity target) {
        if (target == null) {
            return false;
        }

        if (!target.isAlive()) {
            return false;
        }

        if (target.isRemoved()) {
            return false;
        }

        if (target.level() != this.level()) {
            return false;
        }

        if (target == this) {
            return false;
        }

        if (target instanceof Player player && this.isOwnedBy(player)) {
            return false;
        }

        if (this.isSameOwnerTorveVel(target)) {
            return false;
        }

        return super.canTargetEntity(target);
    }

    /**
     * Restricts vanilla targeting: nothing in STAY mode, never the owner or an ally, and in FOLLOW
     * mode only the current owner-chosen target while it is valid. Whatever remains must also pass
     * the base rules.
     */
    @Override
    public boolean canTargetEntity(Entity entity) {
        if (this.isStayMode()) {
            return false;
        }

        if (entity instanceof Player player && this.isOwnedBy(player)) {
            return false;
        }

        if (this.isSameOwnerTorveVel(entity)) {
            return false;
        }

        if (this.isFollowMode()) {
            if (!this.hasValidOwnerAttackTarget()) {
                return false;
            }

            if (entity != this.ownerAttackTarget) {
                return false;
            }
        }

        return super.canTargetEntity(entity);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        if (this.isStayMode()) {
            return false;
        }

        if (target instanceof Player player && this.isOwnedBy(player)) {
            return false;
        }

        if (this.isSameOwnerTorveVel(target)) {
            return false;
        }

        if (this.isFollowMode()) {
            if (!this.hasValidOwnerAttackTarget()) {
                return false;
            }

            if (target != this.ownerAttackTarget) {
                return false;
            }
        }

        return super.canAttack(target);
    }

    /**
     * Removes any Darkness effect from a target this entity stops focusing on.
     */
    private void removeDarknessFromOldTarget(LivingEntity target) {
        if (target == null) {
            return;
        }

        if (target.hasEffect(MobEffects.DARKNESS)) {
            target.removeEffect(MobEffects.DARKNESS);
        }
    }

    /**
     * Starts a new target's leash count at zero. Returns false for invalid targets and for ones
     * already present, whose count is left as it is.
     */
    private boolean addCombatTarget(LivingEntity target) {
        if (!this.isValidCommandTarget(target)) {
            return false;
        }

        boolean added = this.combatTargets.add(target);
        if (added) {
            this.targetLeashTicks.put(target.getUUID(), 0);
        }

        return added;
    }

    /**
     * Removes the target from every per-target record and clears this entity's anger at it. If it
     * was the current target, its Darkness is removed and the roar, attack and walk memories are
     * erased, so the brain stops chasing it and the next priority update can choose another.
     */
    private void removeCombatTarget(LivingEntity target) {
        if (target == null) {
            return;
        }

        this.combatTargets.remove(target);
        this.targetLeashTicks.remove(target.getUUID());
        this.lastOwnerThreatTick.remove(target.getUUID());

        this.clearAnger(target);

        if (this.defenseLockedTarget == target) {
            this.defenseLockedTarget = null;
            this.defenseLockUntilTick = 0;
        }

        if (this.ownerAttackTarget == target) {
            this.removeDarknessFromOldTarget(target);
            this.ownerAttackTarget = null;
            this.getBrain().eraseMemory(MemoryModuleType.ROAR_TARGET);
            this.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            this.getNavigation().stop();
        }
    }

    /**
     * Prunes invalid targets and ages the leash: each tick the owner is beyond 64 blocks of a
     * target adds one to its count, and the 100th such tick in a row removes it. Removals are
     * collected and applied after the loop because removeCombatTarget changes the set being
     * iterated.
     */
    private void cleanCombatTargets(Player owner) {
        List<LivingEntity> toRemove = new ArrayList<>();

        for (LivingEntity target : this.combatTargets) {
            if (!this.isValidCommandTarget(target)) {
                toRemove.add(target);
                continue;
            }

            UUID uuid = target.getUUID();

            if (owner.distanceToSqr(target) > COMBAT_LEASH_DISTANCE_SQR) {
                int ticks = this.targetLeashTicks.getOrDefault(uuid, 0) + 1;
                this.targetLeashTicks.put(uuid, ticks);

                if (ticks >= COMBAT_LEASH_GRACE_TICKS) {
                    toRemove.add(target);
                }
            } else {
                this.targetLeashTicks.put(uuid, 0);
            }
        }

        for (LivingEntity target : toRemove) {
            this.removeCombatTarget(target);
        }
    }

    /**
     * Opens combat on the first owner-marked target. The target becomes current and this entity's
     * anger at it rises to 20 above the angry threshold. The roar, attack and walk memories are
     * erased rather than set, so no stale target from the brain remains alongside the new anger.
     */
    private void startCombatWithRoar(LivingEntity target) {
        if (!this.isValidCommandTarget(target)) {
            return;
        }

        this.addCombatTarget(target);

        LivingEntity oldTarget = this.ownerAttackTarget;
        if (oldTarget != null && oldTarget != target) {
            this.removeDarknessFromOldTarget(oldTarget);
        }

        this.ownerAttackTarget = target;
        this.lastTargetSwitchTick = this.tickCount;

        this.getBrain().eraseMemory(MemoryModuleType.ROAR_TARGET);
        this.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);

        this.increaseAngerAt(target, AngerLevel.ANGRY.getMinimumAnger() + 20, false);
    }

    /**
     * Moves the focus, without a roar, to a target already in the combat set: it sets the attack
     * memory directly and forces the FIGHT activity. Invalid targets, ones outside the set and the
     * current target are ignored, so the switch tick and anger change only on a real switch.
     */
    private void switchCurrentTarget(LivingEntity newTarget) {
        if (!this.isValidCommandTarget(newTarget)) {
            return;
        }

        if (!this.combatTargets.contains(newTarget)) {
            return;
        }

        if (this.ownerAttackTarget == newTarget) {
            return;
        }

        LivingEntity oldTarget = this.ownerAttackTarget;

        if (oldTarget != null) {
            this.removeDarknessFromOldTarget(oldTarget);
        }

        this.ownerAttackTarget = newTarget;
        this.lastTargetSwitchTick = this.tickCount;

        this.increaseAngerAt(newTarget, AngerLevel.ANGRY.getMinimumAnger() + 20, false);

        this.getBrain().eraseMemory(MemoryModuleType.ROAR_TARGET);
        this.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, newTarget);
        this.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        this.getBrain().setActiveActivityToFirstValid(ImmutableList.of(Activity.FIGHT));
    }

    /**
     * Detects a new hit by the owner by comparing the owner's last-hurt-mob timestamp with the one
     * seen on the previous call. A hit on a valid target adds it to combat. The first target opens
     * combat through startCombatWithRoar; later ones force a priority re-evaluation on this tick.
     */
    private void handleOwnerAttackCommands(Player owner) {
        int currentTimestamp = owner.getLastHurtMobTimestamp();

        // The first call after a reset only records the baseline, so a hit made before following
        // began is not taken as a command.
        if (this.lastOwnerAttackTimestamp == -1) {
            this.lastOwnerAttackTimestamp = currentTimestamp;
            return;
        }

        if (currentTimestamp == this.lastOwnerAttackTimestamp) {
            return;
        }

        this.lastOwnerAttackTimestamp = currentTimestamp;

        LivingEntity target = owner.getLastHurtMob();
        if (!this.isValidCommandTarget(target)) {
            return;
        }

        boolean combatWasEmpty = this.combatTargets.isEmpty();
        this.addCombatTarget(target);

        if (combatWasEmpty) {
            this.startCombatWithRoar(target);
            return;
        }

        this.nextTargetReevaluationTick = this.tickCount;
    }

    /**
     * Reacts when the owner is newly hurt by a mob, using the owner's last-hurt-by timestamp in
     * the same way. Only mobs already in the combat set and within 10 blocks of the owner count.
     * Such a mob gets a threat tick and, unless another valid lock is still running, a 40-tick
     * lock; it becomes current at once when no roar is under way.
     */
    private void handleOwnerBeingAttacked(Player owner) {
        int currentTimestamp = owner.getLastHurtByMobTimestamp();

        if (this.lastOwnerHurtTimestamp == -1) {
            this.lastOwnerHurtTimestamp = currentTimestamp;
            return;
        }

        if (currentTimestamp == this.lastOwnerHurtTimestamp) {
            return;
        }

        this.lastOwnerHurtTimestamp = currentTimestamp;

        LivingEntity attacker = owner.getLastHurtByMob();
        if (attacker == null) {
            return;
        }

        if (!this.combatTargets.contains(attacker)) {
            return;
        }

        if (!this.isValidCommandTarget(attacker)) {
            return;
        }

        if (owner.distanceToSqr(attacker) > DEFENSE_ACTIVATE_DISTANCE_SQR) {
            return;
        }

        this.lastOwnerThreatTick.put(attacker.getUUID(), this.tickCount);

        // An earlier lock that has not expired and is still valid keeps priority over the new
        // attacker, though the new attacker's threat tick has already been recorded for later.
        if (this.defenseLockedTarget != null
                && this.defenseLockedTarget != attacker
                && this.tickCount < this.defenseLockUntilTick
                && this.isDefenseTargetStillValid(owner, this.defenseLockedTarget)) {
            return;
        }

        this.defenseLockedTarget = attacker;
        this.defenseLockUntilTick = this.tickCount + MIN_THREAT_LOCK_TICKS;

        if (!this.getBrain().hasMemoryValue(MemoryModuleType.ROAR_TARGET)) {
            this.switchCurrentTarget(attacker);
        }
    }

    /**
     * A defence target stays valid while it is in the combat set, passes isValidCommandTarget,
     * hurt the owner no more than 100 ticks ago and is within 14 blocks of the owner. The wider
     * release range keeps a target from dropping in and out near the 10-block activation range.
     */
    private boolean isDefenseTargetStillValid(Player owner, LivingEntity target) {
        if (target == null) {
            return false;
        }

        if (!this.combatTargets.contains(target)) {
            return false;
        }

        if (!this.isValidCommandTarget(target)) {
            return false;
        }

        Integer threatTick = this.lastOwnerThreatTick.get(target.getUUID());
        if (threatTick == null) {
            return false;
        }

        if (this.tickCount - threatTick > THREAT_MEMORY_TICKS) {
            return false;
        }

        return owner.distanceToSqr(target) <= DEFENSE_RELEASE_DISTANCE_SQR;
    }

    /**
     * Picks the valid defence target that hurt the owner most recently; when threat ticks are
     * equal, the one nearer the owner wins.
     */
    private LivingEntity findBestDefenseTarget(Player owner) {
        LivingEntity bestTarget = null;
        int bestThreatTick = Integer.MIN_VALUE;
        double bestOwnerDistance = Double.MAX_VALUE;

        for (LivingEntity target : this.combatTargets) {
            if (!this.isDefenseTargetStillValid(owner, target)) {
                continue;
            }

            int threatTick = this.lastOwnerThreatTick.getOrDefault(target.getUUID(), Integer.MIN_VALUE);
            double ownerDistance = owner.distanceToSqr(target);

            if (threatTick > bestThreatTick || (threatTick == bestThreatTick && ownerDistance < bestOwnerDistance)) {
                bestTarget = target;
                bestThreatTick = threatTick;
                bestOwnerDistance = ownerDistance;
            }
        }

        return bestTarget;
    }

    /**
     * Weighted distance, where lower is better. A target 20 blocks from the owner and 10 from this
     * entity scores 0.7 * 20 + 0.3 * 10 = 17.
     */
    private double getNormalPriorityScore(Player owner, LivingEntity target) {
        double ownerDistance = Math.sqrt(owner.distanceToSqr(target));
        double wardenDistance = Math.sqrt(this.distanceToSqr(target));

        return ownerDistance * OWNER_DISTANCE_WEIGHT + wardenDistance * WARDEN_DISTANCE_WEIGHT;
    }

    /**
     * Returns the lowest score among valid targets, or null if none is valid. The comparison is
     * strict, so on a tie the target earlier in the set is kept.
     */
    private LivingEntity findBestNormalTarget(Player owner) {
        LivingEntity bestTarget = null;
        double bestScore = Double.MAX_VALUE;

        for (LivingEntity target : this.combatTargets) {
            if (!this.isValidCommandTarget(target)) {
                continue;
            }

            double score = this.getNormalPriorityScore(owner, target);
            if (score < bestScore) {
                bestScore = score;
                bestTarget = target;
            }
        }

        return bestTarget;
    }

    /**
     * Chooses the current target in strict priority order, and changes nothing while a roar is
     * under way. An unexpired, still-valid defence lock wins. Otherwise the most recent valid
     * attacker on the owner is locked for 40 ticks. Otherwise, at most every 10 ticks, the
     * best-scoring target is chosen, though replacing a valid current target needs 20 ticks since
     * the last switch and a clearly better score.
     */
    private void updateCombatTargetPriority(Player owner) {
        if (this.combatTargets.isEmpty()) {
            return;
        }

        if (this.getBrain().hasMemoryValue(MemoryModuleType.ROAR_TARGET)) {
            return;
        }

        if (this.defenseLockedTarget != null && !this.isDefenseTargetStillValid(owner, this.defenseLockedTarget)) {
            this.defenseLockedTarget = null;
            this.defenseLockUntilTick = 0;
        }

        if (this.defenseLockedTarget != null && this.tickCount < this.defenseLockUntilTick) {
            if (this.ownerAttackTarget != this.defenseLockedTarget) {
                this.switchCurrentTarget(this.defenseLockedTarget);
            }
            return;
        }

        LivingEntity bestDefenseTarget = this.findBestDefenseTarget(owner);
        if (bestDefenseTarget != null) {
            if (this.defenseLockedTarget != bestDefenseTarget) {
                this.defenseLockedTarget = bestDefenseTarget;
                this.defenseLockUntilTick = this.tickCount + MIN_THREAT_LOCK_TICKS;
            }

            if (this.ownerAttackTarget != bestDefenseTarget) {
                this.switchCurrentTarget(bestDefenseTarget);
            }
            return;
        }

        // No defence target remains, so any lock is released before normal scoring.
        this.defenseLockedTarget = null;
        this.defenseLockUntilTick = 0;

        if (this.tickCount < this.nextTargetReevaluationTick) {
            return;
        }

        this.nextTargetReevaluationTick = this.tickCount + TARGET_REEVALUATE_INTERVAL;

        LivingEntity bestTarget = this.findBestNormalTarget(owner);
        if (bestTarget == null) {
            return;
        }

        if (!this.hasValidOwnerAttackTarget()) {
            this.switchCurrentTarget(bestTarget);
            return;
        }

        if (bestTarget == this.ownerAttackTarget) {
            return;
        }

        if (this.tickCount - this.lastTargetSwitchTick < NORMAL_SWITCH_COOLDOWN_TICKS) {
            return;
        }

        double currentScore = this.getNormalPriorityScore(owner, this.ownerAttackTarget);
        double bestScore = this.getNormalPriorityScore(owner, bestTarget);

        // Example: against a current score of 17 the threshold is 13.6, so a rival scoring 13
        // takes over and one scoring 14 does not.
        if (bestScore <= currentScore * NORMAL_SWITCH_THRESHOLD) {
            this.switchCurrentTarget(bestTarget);
        }
    }

    /**
     * Runs the combat pipeline once per server AI step: read owner commands, read owner damage,
     * prune targets, then choose the current target. Leaving FOLLOW mode wipes combat and the
     * timestamp baselines, so a return to FOLLOW starts from fresh readings. An active burrow
     * pauses combat handling without clearing it, while a missing, dead or spectating owner clears
     * it.
     */
    private void handleCombatSystem(ServerLevel level) {
        if (!this.isFollowMode()) {
            this.clearCombatState();
            this.lastOwnerAttackTimestamp = -1;
            this.lastOwnerHurtTimestamp = -1;
            return;
        }

        if (this.isBurrowTeleportActive()) {
            return;
        }

        if (this.ownerUUID == null) {
            this.clearCombatState();
            return;
        }

        Player owner = level.getPlayerByUUID(this.ownerUUID);
        if (owner == null || !owner.isAlive() || owner.isSpectator()) {
            this.clearCombatState();
            return;
        }

        this.handleOwnerAttackCommands(owner);
        this.handleOwnerBeingAttacked(owner);
        this.cleanCombatTargets(owner);

        if (this.combatTargets.isEmpty()) {
            return;
        }

        this.updateCombatTargetPriority(owner);
    }

    /**
     * Ends all combat: Darkness is removed from the current target and anger is cleared at every
     * target in a snapshot of the set. All per-target records and locks are emptied, and the roar,
     * attack and walk memories erased. nextTargetReevaluationTick returns to 0, so the next combat
     * re-evaluates immediately.
     */
    private void clearCombatState() {
        if (this.ownerAttackTarget != null) {
            this.removeDarknessFromOldTarget(this.ownerAttackTarget);
        }

        for (LivingEntity target : new ArrayList<>(this.combatTargets)) {
            this.clearAnger(target);
        }

        this.ownerAttackTarget = null;
        this.combatTargets.clear();
        this.targetLeashTicks.clear();
        this.lastOwnerThreatTick.clear();
        this.defenseLockedTarget = null;
        this.defenseLockUntilTick = 0;
        this.nextTargetReevaluationTick = 0;

        this.getBrain().eraseMemory(MemoryModuleType.ROAR_TARGET);
        this.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        this.getNavigation().stop();
    }

    private boolean isBurrowTeleportActive() {
        return this.burrowTravelState != BurrowTravelState.NONE;
    }

    /**
     * Moves this entity's single burrow ticket to the given chunk, adding the new ticket before
     * removing the old one. If the chunk is already held it returns early, since adding and then
     * removing the same chunk would leave it unforced.
     */
    private void forceBurrowChunk(ServerLevel level, ChunkPos chunk) {
        if (chunk.equals(this.forcedBurrowChunk)) {
            return;
        }

        BURROW_TICKET_CONTROLLER.forceChunk(level, this.getUUID(), chunk.x(), chunk.z(), true, true);

        ChunkPos previous = this.forcedBurrowChunk;
        this.forcedBurrowChunk = chunk;

        if (previous != null) {
            BURROW_TICKET_CONTROLLER.forceChunk(level, this.getUUID(), previous.x(), previous.z(), false, true);
        }
    }

    private void releaseBurrowChunk(ServerLevel level) {
        if (this.forcedBurrowChunk == null) {
            return;
        }

        // The field is cleared before the ticket is released.
        ChunkPos chunk = this.forcedBurrowChunk;
        this.forcedBurrowChunk = null;

        BURROW_TICKET_CONTROLLER.forceChunk(level, this.getUUID(), chunk.x(), chunk.z(), false, true);
    }

    /**
     * True while in FOLLOW mode with the owner alive, in the same level and more than 48 blocks
     * away; used when a burrow ends to decide whether the cooldown is waived.
     */
    private boolean isOwnerStillFarForBurrow(ServerLevel level) {
        if (!this.isFollowMode()) {
            return false;
        }

        if (this.ownerUUID == null) {
            return false;
        }

        Player owner = level.getPlayerByUUID(this.ownerUUID);
        if (owner == null || !owner.isAlive() || owner.isSpectator()) {
            return false;
        }

        if (owner.level() != this.level()) {
            return false;
        }

        return this.distanceToSqr(owner) > BURROW_TELEPORT_TRIGGER_DISTANCE_SQR;
    }

    /**
     * Counts down the post-arrival window and releases the arrival chunk when it reaches zero, 40
     * ticks after emerging. A burrow in progress cancels the window because its own chunk handling
     * takes over.
     */
    private void handlePostBurrowProtection(ServerLevel level) {
        if (this.postBurrowProtectionTicks <= 0) {
            return;
        }

        if (this.isBurrowTeleportActive()) {
            this.postBurrowProtectionTicks = 0;
            return;
        }

        this.postBurrowProtectionTicks--;
        if (this.postBurrowProtectionTicks > 0) {
            return;
        }

        this.releaseBurrowChunk(level);
    }

    /**
     * Fallback for burrow travel that cannot finish normally. If a safe spot near the owner is
     * found, it forces that chunk and teleports straight there; otherwise the entity stays put.
     * Either way travel ends as a normal arrival would, with the post-arrival window opened and
     * the cooldown waived while the owner is still far.
     */
    private void emergencyFinishBurrow(ServerLevel level) {
        if (this.ownerUUID != null) {
            Player owner = level.getPlayerByUUID(this.ownerUUID);
            if (owner != null && owner.isAlive() && !owner.isSpectator() && owner.level() == this.level()) {
                BlockPos destination = this.findSafeBurrowDestination(level, owner);
                if (destination != null) {
                    ChunkPos destinationChunk = ChunkPos.containing(destination);
                    this.forceBurrowChunk(level, destinationChunk);

                    this.teleportTo(
                            destination.getX() + 0.5D,
                            destination.getY(),
                            destination.getZ() + 0.5D
                    );
                }
            }
        }

        this.burrowTravelState = BurrowTravelState.NONE;
        this.burrowTravelTicks = 0;
        this.burrowSafetyTicks = 0;
        this.setPose(Pose.STANDING);

        this.getNavigation().stop();
        this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);

        if (this.isOwnerStillFarForBurrow(level)) {
            this.burrowTeleportCooldown = 0;
        } else {
            this.burrowTeleportCooldown = BURROW_TELEPORT_COOLDOWN_TICKS;
        }

        this.postBurrowProtectionTicks = POST_BURROW_PROTECTION_TICKS;
    }

    /**
     * Cancels any burrow and its post-arrival window at once, releasing the chunk ticket when on a
     * server and returning a digging or emerging pose to standing.
     */
    private void clearBurrowTravelState() {
        if (this.level() instanceof ServerLevel serverLevel) {
            this.releaseBurrowChunk(serverLevel);
        }

        this.burrowTravelState = BurrowTravelState.NONE;
        this.burrowTravelTicks = 0;
        this.burrowSafetyTicks = 0;
        this.postBurrowProtectionTicks = 0;

        if (this.hasPose(Pose.DIGGING) || this.hasPose(Pose.EMERGING)) {
            this.setPose(Pose.STANDING);
        }
    }

    private void preventDigging() {
        // Refreshes the brain's dig cooldown to 1200 ticks on every call, so that memory never
        // lapses while this keeps running. A digging pose left outside burrow travel is reset to
        // standing.
        this.getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, 1200L);

        if (!this.isBurrowTeleportActive() && this.hasPose(Pose.DIGGING)) {
            this.setPose(Pose.STANDING);
        }
    }

    /**
     * Overrides the vanilla activity after each brain update. STAY allows only sniffing or idling.
     * FOLLOW with a valid target leaves a roar alone and forces FIGHT once an attack target is
     * set. Without a target, FIGHT and ROAR are left out of the choices.
     */
    private void updateActivityForMode() {
        if (this.isStayMode()) {
            this.getBrain().setActiveActivityToFirstValid(ImmutableList.of(
                    Activity.SNIFF,
                    Activity.IDLE
            ));
            return;
        }

        if (this.hasValidOwnerAttackTarget()) {
            if (this.getBrain().hasMemoryValue(MemoryModuleType.ROAR_TARGET)) {
                return;
            }

            if (this.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
                this.getBrain().setActiveActivityToFirstValid(ImmutableList.of(Activity.FIGHT));
            }

            return;
        }

        this.getBrain().setActiveActivityToFirstValid(ImmutableList.of(
                Activity.EMERGE,
                Activity.INVESTIGATE,
                Activity.SNIFF,
                Activity.IDLE
        ));
    }

    /**
     * A spot counts as safe when its chunk is loaded, the block below blocks motion and the three
     * blocks from the feet up have neither fluid nor a collision shape.
     */
    private boolean isSafeBurrowDestination(ServerLevel level, BlockPos feetPos) {
        if (!level.hasChunkAt(feetPos)) {
            return false;
        }

        BlockPos below = feetPos.below();
        BlockPos head = feetPos.above();
        BlockPos top = feetPos.above(2);

        if (!level.getBlockState(below).blocksMotion()) {
            return false;
        }

        if (!level.getFluidState(feetPos).isEmpty()) {
            return false;
        }

        if (!level.getFluidState(head).isEmpty()) {
            return false;
        }

        if (!level.getFluidState(top).isEmpty()) {
            return false;
        }

        if (!level.getBlockState(feetPos).getCollisionShape(level, feetPos).isEmpty()) {
            return false;
        }

        if (!level.getBlockState(head).getCollisionShape(level, head).isEmpty()) {
            return false;
        }

        if (!level.getBlockState(top).getCollisionShape(level, top).isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Searches around the owner's block, taking each column's surface from the motion-blocking,
     * leaves-ignoring heightmap. Square rings of radius 2 to 5 come first, using only their edge
     * cells (8 times the radius, so 16 at radius 2), which keeps the arrival off the owner's own
     * block where possible. Only then are the owner's column and the 3 by 3 square around it
     * tried. The first safe cell in scan order wins, and the result is null if none is safe.
     */
    private BlockPos findSafeBurrowDestination(ServerLevel level, Player owner) {
        BlockPos ownerBase = owner.blockPosition();

        for (int radius = 2; radius <= 5; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips interior cells, which were already covered by smaller rings.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    BlockPos column = ownerBase.offset(dx, 0, dz);
                    BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);

                    if (this.isSafeBurrowDestination(level, surface)) {
                        return surface;
                    }
                }
            }
        }

        for (int radius = 0; radius <= 1; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos column = ownerBase.offset(dx, 0, dz);
                    BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);

                    if (this.isSafeBurrowDestination(level, surface)) {
                        return surface;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Starts burrow travel in FOLLOW mode when there are no combat targets, the owner is alive in
     * the same level and more than 48 blocks away, the cooldown is over and a safe destination
     * exists. It forces the source chunk for the sinking phase, stops following and walking, and
     * switches to the digging pose.
     */
    private boolean tryStartBurrowTeleport(ServerLevel level) {
        if (!this.isFollowMode()) {
            return false;
        }

        if (this.isBurrowTeleportActive()) {
            return false;
        }

        if (!this.combatTargets.isEmpty()) {
            return false;
        }

        if (this.ownerUUID == null) {
            return false;
        }

        Player owner = level.getPlayerByUUID(this.ownerUUID);
        if (owner == null || !owner.isAlive() || owner.isSpectator()) {
            return false;
        }

        if (owner.level() != this.level()) {
            return false;
        }

        double distanceSqr = this.distanceToSqr(owner);
        if (distanceSqr <= BURROW_TELEPORT_TRIGGER_DISTANCE_SQR) {
            return false;
        }

        if (this.burrowTeleportCooldown > 0) {
            return false;
        }

        // The destination is only checked here; it is searched for again at the moment of the
        // teleport, since the owner may have moved by then.
        BlockPos destination = this.findSafeBurrowDestination(level, owner);
        if (destination == null) {
            return false;
        }

        ChunkPos sourceChunk = ChunkPos.containing(this.blockPosition());
        this.forceBurrowChunk(level, sourceChunk);

        // Clears any leftover post-arrival window; the chunk it held has just been replaced by the
        // source chunk.
        this.postBurrowProtectionTicks = 0;
        this.burrowSafetyTicks = 0;
        this.burrowTravelState = BurrowTravelState.BURROWING;
        this.burrowTravelTicks = BURROWING_DURATION_TICKS;
        this.followingOwner = false;

        this.getNavigation().stop();
        this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        this.setPose(Pose.DIGGING);

        this.playSound(SoundEvents.WARDEN_DIG, 5.0F, 1.0F);
        return true;
    }

    /**
     * Advances burrow travel by one tick while holding the entity completely still. BURROWING
     * counts down 100 ticks, then forces the destination chunk, teleports beside the owner and
     * starts 134 ticks of EMERGING; EMERGING then ends travel and opens the post-arrival window. A
     * missing owner ends travel as an emergency. With no safe spot, the burrow waits at zero and
     * retries each tick until the failsafe fires.
     */
    private void tickBurrowTeleport(ServerLevel level) {
        // Counted across both phases. A normal trip takes 100 + 134 = 234 ticks, so the failsafe,
        // which fires on tick 321, is reached only when the destination search keeps failing.
        this.burrowSafetyTicks++;
        if (this.burrowSafetyTicks > BURROW_FAILSAFE_TICKS) {
            this.emergencyFinishBurrow(level);
            return;
        }

        this.getNavigation().stop();
        this.getMoveControl().setWait();
        this.setDeltaMovement(0.0D, 0.0D, 0.0D);

        switch (this.burrowTravelState) {
            case BURROWING -> {
                if (!this.hasPose(Pose.DIGGING)) {
                    this.setPose(Pose.DIGGING);
                }

                // The countdown stops at zero, so a failed search below is simply retried on later
                // ticks.
                if (this.burrowTravelTicks > 0) {
                    this.burrowTravelTicks--;
                    if (this.burrowTravelTicks > 0) {
                        return;
                    }
                }

                if (this.ownerUUID == null) {
                    this.emergencyFinishBurrow(level);
                    return;
                }

                Player owner = level.getPlayerByUUID(this.ownerUUID);
                if (owner == null || !owner.isAlive() || owner.isSpectator() || owner.level() != this.level()) {
                    this.emergencyFinishBurrow(level);
                    return;
                }

                BlockPos destination = this.findSafeBurrowDestination(level, owner);
                if (destination == null) {
                    return;
                }

                ChunkPos destinationChunk = ChunkPos.containing(destination);
                this.forceBurrowChunk(level, destinationChunk);

                // The half-block offsets centre the entity on the destination block horizontally.
                this.teleportTo(destination.getX() + 0.5D, destination.getY(), destination.getZ() + 0.5D);

                this.burrowTravelState = BurrowTravelState.EMERGING;
                this.burrowTravelTicks = EMERGING_DURATION_TICKS;
                this.setPose(Pose.EMERGING);

                this.playSound(SoundEvents.WARDEN_EMERGE, 5.0F, 1.0F);
            }
            case EMERGING -> {
                if (!this.hasPose(Pose.EMERGING)) {
                    this.setPose(Pose.EMERGING);
                }

                this.burrowTravelTicks--;
                if (this.burrowTravelTicks > 0) {
                    return;
                }

                this.burrowTravelState = BurrowTravelState.NONE;
                this.burrowTravelTicks = 0;
                this.burrowSafetyTicks = 0;
                this.setPose(Pose.STANDING);

                // The cooldown is waived when the owner has already moved far away again, so
                // another burrow can start on the next step.
                if (this.isOwnerStillFarForBurrow(level)) {
                    this.burrowTeleportCooldown = 0;
                } else {
                    this.burrowTeleportCooldown = BURROW_TELEPORT_COOLDOWN_TICKS;
                }
                this.postBurrowProtectionTicks = POST_BURROW_PROTECTION_TICKS;
            }
            default -> {
            }
        }
    }

    /**
     * Walks toward the owner using the 8-block start and 4-block stop hysteresis. It sets a walk
     * target at speed 1.0 with a 4-block close-enough distance only when none is set, so an
     * existing path is not restarted every tick. Following pauses during burrows and while a valid
     * combat target exists. Outside FOLLOW, or with no reachable owner, it stops walking.
     */
    private void handleFollowMode(ServerLevel level) {
        if (!this.isFollowMode()) {
            this.followingOwner = false;
            this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            this.getNavigation().stop();
            return;
        }

        if (this.isBurrowTeleportActive()) {
            this.followingOwner = false;
            return;
        }

        if (this.hasValidOwnerAttackTarget()) {
            this.followingOwner = false;
            return;
        }

        if (this.ownerUUID == null) {
            this.followingOwner = false;
            this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            this.getNavigation().stop();
            return;
        }

        Player owner = level.getPlayerByUUID(this.ownerUUID);

        if (owner == null || !owner.isAlive() || owner.isSpectator() || owner.level() != this.level()) {
            this.followingOwner = false;
            this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            this.getNavigation().stop();
            return;
        }

        double distanceSqr = this.distanceToSqr(owner);

        // Example: at 10 blocks (100 squared) following starts; at 6 blocks it carries on
        // unchanged; at 3 blocks it stops.
        if (distanceSqr > FOLLOW_START_DISTANCE_SQR) {
            this.followingOwner = true;
        }

        if (distanceSqr <= FOLLOW_STOP_DISTANCE_SQR) {
            this.followingOwner = false;
        }

        if (this.followingOwner) {
            if (!this.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)) {
                this.getBrain().setMemory(
                        MemoryModuleType.WALK_TARGET,
                        new WalkTarget(owner, (float) FOLLOW_SPEED, 4)
                );
            }
        } else {
            this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            this.getNavigation().stop();
        }
    }

    /**
     * STAY-mode idle: once the cooldown runs out the entity sniffs for 40 ticks, then waits 200 to
     * 500 ticks (200 plus 0 to 300) before the next sniff. Leaving STAY resets the timers to 100
     * and 0.
     */
    private void handleStayAmbientAnimations() {
        if (!this.isStayMode()) {
            this.ambientSniffCooldown = 100;
            this.ambientSniffTicks = 0;
            return;
        }

        if (this.ambientSniffTicks > 0) {
            this.ambientSniffTicks--;

            if (this.ambientSniffTicks == 0) {
                this.setPose(Pose.STANDING);
                this.ambientSniffCooldown = 200 + this.getRandom().nextInt(301);
            }

            return;
        }

        if (this.ambientSniffCooldown > 0) {
            this.ambientSniffCooldown--;
            return;
        }

        this.setPose(Pose.SNIFFING);
        this.ambientSniffTicks = 40;

        // The sniff pose is taken even when silent; only the sound is skipped.
        if (!this.isSilent()) {
            this.playSound(SoundEvents.WARDEN_SNIFF, 5.0F, 1.0F);
        }
    }

    /**
     * Server AI step in a fixed order of priority, with calibration replacing all the rest. The
     * burrow cooldown and post-arrival window tick first, and an active burrow replaces the
     * vanilla brain entirely. Otherwise combat runs, and a burrow that starts now takes its first
     * travel tick at once. Digging is suppressed before the vanilla brain runs; afterwards this
     * class overrides the activity, holds STAY mode in place, and handles following and idle
     * sniffs.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (this.isCalibrating()) {
            this.tickCalibration(level);
            return;
        }

        if (this.burrowTeleportCooldown > 0) {
            this.burrowTeleportCooldown--;
        }

        if (!this.isBurrowTeleportActive()) {
            this.handlePostBurrowProtection(level);
        }

        if (this.isBurrowTeleportActive()) {
            this.preventDigging();
            this.tickBurrowTeleport(level);
            return;
        }

        this.handleCombatSystem(level);

        if (this.tryStartBurrowTeleport(level)) {
            this.preventDigging();
            this.tickBurrowTeleport(level);
            return;
        }

        this.preventDigging();

        super.customServerAiStep(level);

        this.updateActivityForMode();

        if (this.isStayMode()) {
            // STAY mode cancels any movement the vanilla brain began this tick, keeping only
            // vertical motion.
            this.getNavigation().stop();
            this.getMoveControl().setWait();
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }

        this.handleFollowMode(level);
        this.handleStayAmbientAnimations();
    }
}
