// Stand-in for NeoForge's MobEffectEvent: whether an effect may be applied to an entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class MobEffectEvent extends Event {
    private final LivingEntity entity;
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        this.entity = entity;
        this.effectInstance = effectInstance;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    public static class Applicable extends MobEffectEvent {
        public enum Result {
            APPLY,
            DEFAULT,
            DO_NOT_APPLY
        }

        private final Entity effectSource;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effectInstance, Entity effectSource) {
            super(entity, effectInstance);
            this.effectSource = effectSource;
        }

        public Entity getEffectSource() {
            return effectSource;
        }

        /**
         * Returns DEFAULT unresolved; NeoForge's getApplicationResult, which turns DEFAULT into
         * the entity's own check, is absent here.
         */
        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }
}
