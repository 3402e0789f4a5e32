// Stand-in for NeoForge's DeferredRegister: entries wait for the host's registration event on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    protected final String namespace;
    private final List<DeferredHolder<T, ?>> entries = new ArrayList<>();

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public static Entities createEntities(String modid) {
        return new Entities(modid);
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registry, String modid) {
        // The registry key is dropped here, while NeoForge builds the register for that key.
        return new DataComponents(modid);
    }

    protected <H extends DeferredHolder<T, ?>> H add(H holder) {
        // Nothing stops entries from being added after registration here, unlike NeoForge, which
        // throws in that case.
        entries.add(holder);
        return holder;
    }

    public List<DeferredHolder<T, ?>> getEntries() {
        return entries;
    }

    public void register(IEventBus bus) {
        // Every RegisterEvent binds all entries here, whatever registry it is for, while NeoForge
        // registers entries only on the event for its own registry.
        bus.addListener(RegisterEvent.class, event -> entries.forEach(DeferredHolder::bind));
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) {
            super(namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, I> factory) {
            Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
            return add(new DeferredItem<>(id, () -> factory.apply(new Item.Properties().setId(id))));
        }
    }

    public static class Entities extends DeferredRegister<EntityType<?>> {
        Entities(String namespace) {
            super(namespace);
        }

        public <E extends Entity> DeferredHolder<EntityType<?>, EntityType<E>> registerEntityType(
                String name, EntityType.EntityFactory<E> factory, MobCategory category,
                UnaryOperator<EntityType.Builder<E>> builder) {
            Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
            return add(new DeferredHolder<>(id, () -> builder.apply(EntityType.Builder.of(factory, category)).build(id)));
        }
    }

    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        DataComponents(String namespace) {
            super(namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(
                String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
            return add(new DeferredHolder<>(id, () -> builder.apply(DataComponentType.builder()).build()));
        }
    }
}
