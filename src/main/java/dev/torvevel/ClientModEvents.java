/*
 * On the physical client only, registers the renderer for the calibrated warden entity type and
 * the layer definition for the crystals model. LAYER_LOCATION ties that model's layer to the
 * geometry built by createBodyLayer.
 */
package dev.torvevel;

import dev.torvevel.client.model.TorveVelCrystalsModel;
import dev.torvevel.client.renderer.TorveVelRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = TorveVel.MODID, value = Dist.CLIENT)
public class ClientModEvents {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                TorveVel.CALIBRATED_WARDEN.get(),
                TorveVelRenderer::new
        );
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Without this entry, a lookup of LAYER_LOCATION when the crystals model is baked would
        // find no geometry.
        event.registerLayerDefinition(
                TorveVelCrystalsModel.LAYER_LOCATION,
                TorveVelCrystalsModel::createBodyLayer
        );
    }
}
