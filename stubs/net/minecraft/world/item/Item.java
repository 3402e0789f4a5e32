// Stand-in for Minecraft's Item: its id, rarity and stack size, and the interactions the game calls.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class Item {
    private final Identifier id;

    public Item(Properties properties) {
        // Only the id is kept, so the rarity and stack size set on Properties go unused, while
        // Minecraft turns both into item components.
        this.id = properties.id;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private Identifier id;
        private Rarity rarity = Rarity.COMMON;
        private int maxStackSize = 64;

        public Properties setId(Identifier id) {
            this.id = id;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
