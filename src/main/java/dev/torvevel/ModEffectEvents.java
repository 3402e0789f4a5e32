/*
 * Vetoes Darkness that a TorveVelEntity tries to apply to anything other than its current combat
 * target. Early returns leave other effects, and Darkness from any other source, untouched.
 */
package dev.torvevel;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = TorveVel.MODID)
public final class ModEffectEvents {
    private ModEffectEvents() {
    }

    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        if (!event.getEffectInstance().getEffect().equals(MobEffects.DARKNESS)) {
            return;
        }

        // A null source or a non-warden source fails the pattern match and returns without
        // changing the result.
        if (!(event.getEffectSource() instanceof TorveVelEntity warden)) {
            return;
        }

        LivingEntity affectedEntity = event.getEntity();

        /*
         * Darkness from this custom Warden is only allowed onto its current combat target.
         */
        if (warden.isCurrentCombatTarget(affectedEntity)) {
            return;
        }

        // DO_NOT_APPLY blocks only this application; the same entity can still receive Darkness
        // once it is the warden's combat target.
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
    }
}
