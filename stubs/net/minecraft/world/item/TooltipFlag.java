// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips are on.
package net.minecraft.world.item;

public record TooltipFlag(boolean isAdvanced) {
    public static final TooltipFlag NORMAL = new TooltipFlag(false);
}
