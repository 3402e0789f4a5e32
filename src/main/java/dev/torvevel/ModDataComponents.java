/*
 * Declares the deferred register for the mod's item data component types, which the mod
 * constructor attaches to the mod event bus, and the one component that holds the tuning fork's
 * mode.
 */
package dev.torvevel;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private ModDataComponents() {
    }

    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, TorveVel.MODID);

    /*
     * Stores the currently selected TorveVel mode on the Amethyst Tuning Fork item stack.
     */
    public static final Supplier<DataComponentType<String>> TUNING_FORK_MODE =
            DATA_COMPONENTS.registerComponentType(
                    "tuning_fork_mode",
                    builder -> builder.persistent(Codec.STRING)
            );
}
