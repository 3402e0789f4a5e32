// Stand-in for Minecraft's BlockPos: an integer block position.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public record BlockPos(int x, int y, int z) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return offset(0, distance, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    public double distSqr(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Unlike Minecraft, which reuses one mutable position while iterating, each position here is
     * its own object.
     */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        List<BlockPos> positions = new ArrayList<>();
        for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) {
            for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++) {
                for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return positions;
    }
}
