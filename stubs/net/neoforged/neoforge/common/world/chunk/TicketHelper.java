// Stand-in for NeoForge's TicketHelper: a controller's saved entity tickets in a level being loaded.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

/**
 * Unlike NeoForge, this stub keeps no block tickets.
 */
public final class TicketHelper {
    private final Map<UUID, Set<ChunkPos>> entityTickets;

    public TicketHelper(Map<UUID, Set<ChunkPos>> entityTickets) {
        this.entityTickets = entityTickets;
    }

    public Map<UUID, Set<ChunkPos>> getEntityTickets() {
        return Map.copyOf(entityTickets);
    }

    public void removeAllTickets(UUID owner) {
        entityTickets.remove(owner);
    }
}
