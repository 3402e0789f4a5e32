package dev.torvevel;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(TorveVel.MODID)
public class TorveVel {
    public static final String MODID = "torvevel";

    /**
     * Registers only take effect once attached to the mod bus in the constructor.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister.Entities ENTITY_TYPES = DeferredRegister.createEntities(MODID);

    /*
     * This normal item stays available and unchanged.
     * It is NOT the item used for taming or calibration.
     */
    public static final DeferredItem<Item> WARDEN_FLESH = ITEMS.registerItem(
            "warden_flesh",
            properties -> new Item(properties.rarity(Rarity.UNCOMMON))
    );

    /*
     * This is the custom taming/calibration item.
     * Only this item should be accepted when right-clicking a vanilla Warden.
     */
    public static final DeferredItem<TorveVelFleshItem> CALIBRATED_WARDEN_FLESH = ITEMS.registerItem(
            "calibrated_warden_flesh",
            properties -> new TorveVelFleshItem(properties.rarity(Rarity.UNCOMMON))
    );
    /*
     * Custom tuning-fork item.
     *
     * Usage:
     * - Shift + right-click with this item while an echo shard is in the offhand
     *   to cycle through the modes.
     * - Right-click a TorveVelEntity to apply the currently selected mode.
     */
    public static final DeferredItem<AmethystTuningForkItem> AMETHYST_TUNING_FORK = ITEMS.registerItem(
            "amethyst_tuning_fork",
            AmethystTuningForkItem::new
    );

    /**
     * The hitbox is 0.9 wide by 2.9 tall.
     */
    public static final Supplier<EntityType<TorveVelEntity>> CALIBRATED_WARDEN = ENTITY_TYPES.registerEntityType(
            "calibrated_warden",
            TorveVelEntity::new,
            MobCategory.MONSTER,
            builder -> builder
                    .sized(0.9F, 2.9F)
    );

    /**
     * All three registers must be attached here. The tuning fork reads TUNING_FORK_MODE, so the
     * component register must be present alongside the items.
     */
    public TorveVel(IEventBus modEventBus) {
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
    }
}
