// Stand-in for Minecraft's DefaultAttributes: the game's own types plus what EntityAttributeCreationEvent puts.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.warden.Warden;

public final class DefaultAttributes {
    /**
     * Only the warden and the player are filled in here; Minecraft's map covers every built-in
     * living entity type.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityType.WARDEN, Warden.createAttributes().build(),
            EntityType.PLAYER, new AttributeSupplier.Builder().add(AttributeSupplier.MAX_HEALTH, 20.0D).build()));

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for entity type " + type);
        }
        return supplier;
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
