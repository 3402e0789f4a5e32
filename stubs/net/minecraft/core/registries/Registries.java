// Stand-in for Minecraft's Registries: the registry keys the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registries {
    public static final ResourceKey<Registry<DataComponentType<?>>> DATA_COMPONENT_TYPE =
            new ResourceKey<>(Identifier.withDefaultNamespace("data_component_type"));
}
