/*
 * Adds the mod's items at fixed spots in two vanilla creative tabs as each tab's contents are
 * built. Both flesh items follow the echo shard in Ingredients, and the tuning fork follows the
 * brush in Tools and Utilities.
 */
package dev.torvevel;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@EventBusSubscriber(modid = TorveVel.MODID)
public final class CreativeTabEvents {
    private CreativeTabEvents() {
    }

    @SubscribeEvent
    public static void buildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab being built, so each call matches at most one of the two
        // branches.
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            ItemStack wardenFlesh = new ItemStack(TorveVel.WARDEN_FLESH.get());
            ItemStack torveVelFlesh = new ItemStack(TorveVel.CALIBRATED_WARDEN_FLESH.get());

            // PARENT_AND_SEARCH_TABS makes the entry appear both in the tab and in creative
            // search.
            event.insertAfter(
                    new ItemStack(Items.ECHO_SHARD),
                    wardenFlesh,
                    CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS
            );

            // Anchored on wardenFlesh, so it must run after the insert above; the resulting order
            // is echo shard, warden flesh, calibrated warden flesh.
            event.insertAfter(
                    wardenFlesh,
                    torveVelFlesh,
                    CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS
            );
        }

        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.insertAfter(
                    new ItemStack(Items.BRUSH),
                    new ItemStack(TorveVel.AMETHYST_TUNING_FORK.get()),
                    CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS
            );
        }
    }
}
