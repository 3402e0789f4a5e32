// Stand-in for Minecraft's LivingEntity: health from its type's attributes, effects, hands, combat memory and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private final Brain brain = new Brain();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    protected int xpReward;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    public Brain getBrain() {
        return brain;
    }

    public float getMaxHealth() {
        return (float) attributes.getValue(AttributeSupplier.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    /**
     * NeoForge's heal first posts LivingHealEvent, which may change or cancel the amount; this
     * stub posts nothing.
     */
    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public float getVoicePitch() {
        return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    public int getExperienceReward(ServerLevel level, Entity killer) {
        return xpReward;
    }

    // Posts LivingDeathEvent, then the ENTITY_DIE game event (kept only if not cancelled), then removes the entity.
    public void die(DamageSource source) {
        // The result is unused; in NeoForge a cancelled LivingDeathEvent stops the death.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (!NeoForge.EVENT_BUS.post(new VanillaGameEvent(level(), GameEvent.ENTITY_DIE, this)).isCanceled()) {
            level().gameEvents.add(GameEvent.ENTITY_DIE);
        }
        // Removed at once, whereas Minecraft drops loot and removes a dead entity some ticks
        // later, after its dying pose.
        discard();
    }

    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !target.isSpectator();
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source));
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) {
            return false;
        }
        // Replaces any active instance of the same effect; Minecraft merges the two by amplifier
        // and duration and posts MobEffectEvent.Added.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            lastHurtMob = living;
        }
        lastHurtMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity entity) {
        lastHurtByMob = entity;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }
}
