// Stand-in for Minecraft's MobEffects: the Darkness effect.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> DARKNESS = Holder.direct(new MobEffect("darkness"));
}
