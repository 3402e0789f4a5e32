// Stand-in for Minecraft's PathNavigation: pathfinding is not rebuilt; it counts the calls to stop.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public int stopCalls;

    public void stop() {
        stopCalls++;
    }
}
