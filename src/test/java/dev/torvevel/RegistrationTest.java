/*
 * Boots the mod and checks what it registered: the three items in order, the calibrated Warden's
 * 500 maximum health, the tuning fork mode component, and the creative tab lists.
 */
package dev.torvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class RegistrationTest {
    @Test
    void bootRegistersItemsEntityTypeComponentAndCreativeTabEntries() {
        // Building a TestWorld first loads the class, which boots the mod once.
        TestWorld world = new TestWorld();

        assertEquals(List.of("torvevel:warden_flesh", "torvevel:calibrated_warden_flesh", "torvevel:amethyst_tuning_fork"),
                TorveVel.ITEMS.getEntries().stream().map(item -> item.getId().toString()).toList());
        assertEquals(500.0F, TorveVel.CALIBRATED_WARDEN.get().create(world.level).getMaxHealth());
        assertNotNull(ModDataComponents.TUNING_FORK_MODE.get());

        // Each tab holds exactly these items in this order, so a missing or misplaced entry fails.
        assertEquals(List.of(Items.ECHO_SHARD, TorveVel.WARDEN_FLESH.get(), TorveVel.CALIBRATED_WARDEN_FLESH.get()),
                items(TestWorld.HOST.tabs().get(CreativeModeTabs.INGREDIENTS)));
        assertEquals(List.of(Items.BRUSH, TorveVel.AMETHYST_TUNING_FORK.get()),
                items(TestWorld.HOST.tabs().get(CreativeModeTabs.TOOLS_AND_UTILITIES)));
    }

    /**
     * Compares items only, so stack counts play no part.
     */
    private static List<Item> items(List<ItemStack> entries) {
        return entries.stream().map(ItemStack::getItem).toList();
    }
}
