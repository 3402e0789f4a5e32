// Stand-in for Minecraft's TooltipDisplay: whether the tooltip is hidden.
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
