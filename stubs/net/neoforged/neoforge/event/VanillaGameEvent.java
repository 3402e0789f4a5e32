// Stand-in for NeoForge's VanillaGameEvent: a game event about to happen; cancelling stops it.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge's, this stub carries no event position or context, only the causing entity.
 */
public class VanillaGameEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final Holder<GameEvent> vanillaEvent;
    private final Entity cause;

    public VanillaGameEvent(Level level, Holder<GameEvent> vanillaEvent, Entity cause) {
        this.level = level;
        this.vanillaEvent = vanillaEvent;
        this.cause = cause;
    }

    public Level getLevel() {
        return level;
    }

    public Holder<GameEvent> getVanillaEvent() {
        return vanillaEvent;
    }

    public Entity getCause() {
        return cause;
    }
}
