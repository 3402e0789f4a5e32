// Stand-in for NeoForge's DeferredItem: a deferred holder of an item.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    DeferredItem(Identifier id, Supplier<T> factory) {
        super(id, factory);
    }
}
