// Stand-in for Minecraft's CreativeModeTabs: the keys of the tabs the mod fills.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = new ResourceKey<>(Identifier.withDefaultNamespace("ingredients"));
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = new ResourceKey<>(Identifier.withDefaultNamespace("tools_and_utilities"));
}
