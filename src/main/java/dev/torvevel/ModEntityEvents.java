/*
 * Gives the calibrated warden entity type the same attribute set as the vanilla warden, which a
 * living entity type must have registered before it can exist.
 */
package dev.torvevel;

import net.minecraft.world.entity.monster.warden.Warden;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@EventBusSubscriber(modid = TorveVel.MODID)
public class ModEntityEvents {
    @SubscribeEvent
    public static void createAttributes(EntityAttributeCreationEvent event) {
        event.put(
                TorveVel.CALIBRATED_WARDEN.get(),
                Warden.createAttributes().build()
        );
    }
}
