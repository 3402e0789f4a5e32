// Stand-in for Minecraft's ServerLevel: records particles, keeps forced chunk tickets and loads them back.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;

public class ServerLevel extends Level {
    public record SentParticles(ParticleOptions type, double x, double y, double z, int count) {
    }

    public final List<SentParticles> particles = new ArrayList<>();
    public final Map<TicketController, Map<UUID, Set<ChunkPos>>> entityTickets = new HashMap<>();

    public ServerLevel() {
        super(false);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Just records position and count and returns count; Minecraft sends the particles to players
     * in range and returns how many received them.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                        double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticles(type, x, y, z, count));
        return count;
    }

    public Set<ChunkPos> getForcedChunks() {
        Set<ChunkPos> forced = new HashSet<>();
        entityTickets.values().forEach(byOwner -> byOwner.values().forEach(forced::addAll));
        return forced;
    }

    // What the host does when this level is loaded: each registered controller validates its saved entity tickets.
    public void reinstatePersistentChunks() {
        for (TicketController controller : TicketController.registered()) {
            Map<UUID, Set<ChunkPos>> tickets = entityTickets.computeIfAbsent(controller, c -> new HashMap<>());
            controller.callback().validateTickets(this, new TicketHelper(tickets));
        }
    }
}
