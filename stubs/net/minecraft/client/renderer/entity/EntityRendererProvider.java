// Stand-in for Minecraft's EntityRendererProvider: makes a renderer; its context bakes model layers.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    final class Context {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers;

        public Context(Map<ModelLayerLocation, Supplier<LayerDefinition>> layers) {
            this.layers = layers;
        }

        // Registered layers are baked from their definitions; the game's warden layers get the plain warden part tree.
        public ModelPart bakeLayer(ModelLayerLocation location) {
            Supplier<LayerDefinition> definition = layers.get(location);
            if (definition != null) {
                return definition.get().bakeRoot();
            }
            if (!location.model().toString().equals("minecraft:warden")) {
                throw new IllegalArgumentException("No model for layer " + location);
            }
            // For any minecraft:warden layer this stub returns cubeless parts at default poses;
            // Minecraft bakes the real warden meshes.
            ModelPart head = part(Map.of("right_tendril", part(Map.of()), "left_tendril", part(Map.of())));
            ModelPart body = part(Map.of("head", head, "right_arm", part(Map.of()), "left_arm", part(Map.of()),
                    "right_ribcage", part(Map.of()), "left_ribcage", part(Map.of())));
            ModelPart bone = part(Map.of("body", body, "right_leg", part(Map.of()), "left_leg", part(Map.of())));
            return part(Map.of("bone", bone));
        }

        private static ModelPart part(Map<String, ModelPart> children) {
            return new ModelPart(List.of(), new LinkedHashMap<>(children));
        }
    }
}
