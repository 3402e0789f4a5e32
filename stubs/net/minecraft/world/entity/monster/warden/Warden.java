// Stand-in for Minecraft's Warden: anger per entity, its targeting rule, the pose animations and the client
// heartbeat; its own AI (roaring, melee, sonic boom, pathfinding, sculk spreading) is not rebuilt.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Warden extends Mob {
    private static final int HEARTBEAT_DELAY = 40;

    public final AnimationState roarAnimationState = new AnimationState();
    public final AnimationState sniffAnimationState = new AnimationState();
    public final AnimationState emergeAnimationState = new AnimationState();
    public final AnimationState diggingAnimationState = new AnimationState();
    public final AnimationState attackAnimationState = new AnimationState();
    public final AnimationState sonicBoomAnimationState = new AnimationState();
    private final Map<Entity, Integer> anger = new HashMap<>();
    private int heartAnimation;
    private int heartAnimationO;
    private int tendrilAnimation;
    private int tendrilAnimationO;

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return new AttributeSupplier.Builder().add(AttributeSupplier.MAX_HEALTH, 500.0D);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            heartAnimationO = heartAnimation;
            tendrilAnimationO = tendrilAnimation;
            if (heartAnimation > 0) {
                heartAnimation--;
            }
            if (tendrilAnimation > 0) {
                tendrilAnimation--;
            }
            // The beat here comes every 40 ticks whatever the anger, while Minecraft shortens the
            // gap as anger rises.
            if (tickCount % HEARTBEAT_DELAY == 0) {
                heartAnimation = 10;
                if (!isSilent()) {
                    level().playLocalSound(getX(), getY(), getZ(), SoundEvents.WARDEN_HEARTBEAT, getSoundSource(), 5.0F, getVoicePitch(), false);
                }
            }
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        getBrain().tick();
    }

    // On the client, a new pose starts its animation, as the game does.
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        if (DATA_POSE.equals(accessor) && level().isClientSide()) {
            switch (getPose()) {
                case ROARING -> roarAnimationState.start(tickCount);
                case SNIFFING -> sniffAnimationState.start(tickCount);
                case EMERGING -> emergeAnimationState.start(tickCount);
                case DIGGING -> diggingAnimationState.start(tickCount);
                default -> {
                }
            }
        }
        super.onSyncedDataUpdated(accessor);
    }

    /**
     * Nothing in this stub raises the tendril count, so this gives 0, while Minecraft sets it from
     * an entity event.
     */
    public float getTendrilAnimation(float partialTick) {
        return Mth.lerp(partialTick, tendrilAnimationO, tendrilAnimation) / 10.0F;
    }

    public float getHeartAnimation(float partialTick) {
        return Mth.lerp(partialTick, heartAnimationO, heartAnimation) / 10.0F;
    }

    public boolean canTargetEntity(Entity entity) {
        // Armor stands and invulnerable entities pass this check here, unlike in Minecraft.
        return entity instanceof LivingEntity living
                && living.level() == level()
                && living.isAlive()
                && !(living instanceof Player player && (player.isCreative() || player.isSpectator()))
                && living.getType() != EntityType.WARDEN;
    }

    public void increaseAngerAt(Entity entity, int amount, boolean playListeningSound) {
        // The sound flag is ignored and anger is neither capped nor checked here, while Minecraft
        // plays the listening sound when asked and caps anger.
        anger.merge(entity, amount, Integer::sum);
    }

    public void clearAnger(Entity entity) {
        anger.remove(entity);
    }

    public int getActiveAnger(Entity entity) {
        return anger.getOrDefault(entity, 0);
    }
}
