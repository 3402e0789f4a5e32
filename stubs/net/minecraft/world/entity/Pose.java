// Stand-in for Minecraft's Pose: the poses a Warden takes.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    ROARING,
    SNIFFING,
    EMERGING,
    DIGGING
}
