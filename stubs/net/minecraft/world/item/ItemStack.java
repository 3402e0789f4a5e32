// Stand-in for Minecraft's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        // An empty stack gives null here, where Minecraft gives the air item.
        return isEmpty() ? null : item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
