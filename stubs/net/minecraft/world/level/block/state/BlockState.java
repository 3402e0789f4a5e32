// Stand-in for Minecraft's BlockState: a block's collision and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final boolean solid;
    private final FluidState fluid;

    public BlockState(Block block, boolean solid, boolean fluid) {
        this.block = block;
        this.solid = solid;
        this.fluid = new FluidState(!fluid);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean blocksMotion() {
        return solid;
    }

    /**
     * Here the shape is full or empty by the solid flag alone, and the level and position are
     * ignored.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return new VoxelShape(!solid);
    }

    public FluidState getFluidState() {
        return fluid;
    }
}
