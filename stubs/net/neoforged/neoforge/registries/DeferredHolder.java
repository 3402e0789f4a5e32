// Stand-in for NeoForge's DeferredHolder: an entry made when the registration event is posted.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    private final Supplier<T> factory;
    private T value;

    DeferredHolder(Identifier id, Supplier<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    void bind() {
        // Each bind reruns the factory, unlike NeoForge, which reads the registry.
        value = factory.get();
    }

    public Identifier getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + id);
        }
        return value;
    }
}
