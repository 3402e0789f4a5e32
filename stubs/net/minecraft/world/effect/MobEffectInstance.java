// Stand-in for Minecraft's MobEffectInstance: an effect for a duration.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> getEffect, int duration) {
}
