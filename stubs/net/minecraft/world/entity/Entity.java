// Stand-in for Minecraft's Entity: position, motion, pose (synched), sounds and the save hooks.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected static final EntityDataAccessor<Pose> DATA_POSE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.POSE);

    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = new RandomSource();
    public int tickCount;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private boolean removed;
    private boolean silent;
    private boolean shiftKeyDown;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_POSE, Pose.STANDING);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    protected abstract void readAdditionalSaveData(ValueInput input);

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    /**
     * Empty here; Minecraft's Entity.tick runs baseTick, which handles fire, water, portals and
     * similar upkeep.
     */
    public void tick() {
    }

    /**
     * Writes only subclass data; Minecraft's saveWithoutId also stores position, motion, rotation,
     * UUID and other base fields first.
     */
    public void saveWithoutId(ValueOutput output) {
        addAdditionalSaveData(output);
    }

    /**
     * Likewise reads only subclass data, where Minecraft's load also restores those base fields.
     */
    public void load(ValueInput input) {
        readAdditionalSaveData(input);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /**
     * Width and height come from the type in every pose; Minecraft takes them from dimensions that
     * follow the current pose.
     */
    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public Pose getPose() {
        return entityData.get(DATA_POSE);
    }

    public void setPose(Pose pose) {
        entityData.set(DATA_POSE, pose);
    }

    public boolean hasPose(Pose pose) {
        return getPose() == pose;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) {
            level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
        }
    }
}
