// Stand-in for Minecraft's server: its levels, and a tick that ticks them and then posts ServerTickEvent.Post.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();

    public MinecraftServer() {
        levels.add(new ServerLevel());
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public void tick() {
        for (ServerLevel level : levels) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
