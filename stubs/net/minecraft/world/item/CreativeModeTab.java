// Stand-in for Minecraft's CreativeModeTab: where an inserted entry shows.
package net.minecraft.world.item;

public final class CreativeModeTab {
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }
}
