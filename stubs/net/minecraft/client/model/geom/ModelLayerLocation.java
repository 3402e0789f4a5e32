// Stand-in for Minecraft's ModelLayerLocation: a model and one of its layers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
