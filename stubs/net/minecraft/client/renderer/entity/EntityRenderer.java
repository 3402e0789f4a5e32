// Stand-in for Minecraft's EntityRenderer: turns an entity into a render state.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.ageInTicks = entity.tickCount + partialTicks;
    }
}
