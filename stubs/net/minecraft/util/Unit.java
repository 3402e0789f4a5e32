// Stand-in for Minecraft's Unit: a memory value that carries nothing.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
