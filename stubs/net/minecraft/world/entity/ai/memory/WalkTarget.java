// Stand-in for Minecraft's WalkTarget: where a mob walks, how fast, how close.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.Entity;

public record WalkTarget(Entity target, float speedModifier, int closeEnoughDist) {
}
