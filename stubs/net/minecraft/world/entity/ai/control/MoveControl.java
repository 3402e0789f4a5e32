// Stand-in for Minecraft's MoveControl: movement is not rebuilt; it keeps the wait flag.
package net.minecraft.world.entity.ai.control;

public class MoveControl {
    public boolean waiting;

    public void setWait() {
        waiting = true;
    }
}
