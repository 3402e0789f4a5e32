// Stand-in for Minecraft's Block: whether it blocks motion and whether it holds a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(boolean solid, boolean fluid) {
        this.defaultState = new BlockState(this, solid, fluid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
