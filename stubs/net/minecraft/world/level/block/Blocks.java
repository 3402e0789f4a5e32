// Stand-in for Minecraft's Blocks: air, stone, water and the sculk catalyst.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(false, false);
    public static final Block STONE = new Block(true, false);
    public static final Block WATER = new Block(false, true);
    public static final Block SCULK_CATALYST = new Block(true, false);
}
