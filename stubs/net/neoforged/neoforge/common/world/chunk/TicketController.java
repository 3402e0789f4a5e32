// Stand-in for NeoForge's TicketController: forces chunks for an owner in a level; only usable once registered.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class TicketController {
    private static final Set<TicketController> REGISTERED = new LinkedHashSet<>();

    private final Identifier id;
    private final LoadingValidationCallback callback;

    public TicketController(Identifier id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    static void register(TicketController controller) {
        REGISTERED.add(controller);
    }

    public static Set<TicketController> registered() {
        return REGISTERED;
    }

    public LoadingValidationCallback callback() {
        return callback;
    }

    public boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!REGISTERED.contains(this)) {
            throw new IllegalStateException("Ticket controller " + id + " is not registered");
        }
        // The ticking flag is ignored, so ticking and non-ticking forces share one set, while
        // NeoForge tracks them apart.
        Map<UUID, Set<ChunkPos>> byOwner = level.entityTickets.computeIfAbsent(this, c -> new HashMap<>());
        ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
        if (add) {
            return byOwner.computeIfAbsent(owner, o -> new HashSet<>()).add(chunk);
        }
        Set<ChunkPos> chunks = byOwner.getOrDefault(owner, Set.of());
        boolean removed = chunks.remove(chunk);
        if (chunks.isEmpty()) {
            byOwner.remove(owner);
        }
        return removed;
    }

    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }
}
