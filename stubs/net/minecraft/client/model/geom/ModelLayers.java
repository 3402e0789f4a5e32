// Stand-in for Minecraft's ModelLayers: the warden's layers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation WARDEN = warden("main");
    public static final ModelLayerLocation WARDEN_BIOLUMINESCENT = warden("bioluminescent");
    public static final ModelLayerLocation WARDEN_PULSATING_SPOTS = warden("pulsating_spots");
    public static final ModelLayerLocation WARDEN_TENDRILS = warden("tendrils");
    public static final ModelLayerLocation WARDEN_HEART = warden("heart");

    private static ModelLayerLocation warden(String layer) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace("warden"), layer);
    }
}
