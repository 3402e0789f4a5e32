// Stand-in for Minecraft's Items: the game's items the mod names.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item ECHO_SHARD = registerItem("echo_shard");
    public static final Item BRUSH = registerItem("brush");

    private static Item registerItem(String name) {
        return new Item(new Item.Properties().setId(Identifier.withDefaultNamespace(name)));
    }
}
