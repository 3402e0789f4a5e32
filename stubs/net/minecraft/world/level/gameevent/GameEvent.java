// Stand-in for Minecraft's GameEvent: the entity death event.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(String name) {
    public static final Holder<GameEvent> ENTITY_DIE = Holder.direct(new GameEvent("entity_die"));
}
