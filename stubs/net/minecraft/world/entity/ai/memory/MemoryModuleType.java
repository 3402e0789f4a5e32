// Stand-in for Minecraft's MemoryModuleType: the memories the mod reads and writes.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Minecraft's, these types are not registered; each is a bare object.
 */
public final class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> ROAR_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<Long> CANT_REACH_WALK_TARGET_SINCE = new MemoryModuleType<>();
    public static final MemoryModuleType<Unit> DIG_COOLDOWN = new MemoryModuleType<>();
}
